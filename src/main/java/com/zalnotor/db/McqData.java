package com.zalnotor.db;

/**
 * One multiple-choice question: the question, its answer, three different wrong answers, the
 * word's serial and whether the word is in the study plan.
 */
public class McqData {

	private final String question;
	private final String answer;
	private final String wrongAnswer1;
	private final String wrongAnswer2;
	private final String wrongAnswer3;
	/**
	 * The word's id in the words table, as getMcqData passes it.
	 */
	private final String serial;
	private final boolean inStudyPlan;

	public McqData(String question, String answer, String[] wrongAnswers, String serial, boolean inStudyPlan) {
		this.question = question;
		this.answer = answer;
		// wrongAnswers needs at least three slots. A slot may be null when too few wrong answers
		// were found.
		this.wrongAnswer1 = wrongAnswers[0];
		this.wrongAnswer2 = wrongAnswers[1];
		this.wrongAnswer3 = wrongAnswers[2];
		this.serial = serial;
		this.inStudyPlan = inStudyPlan;
	}

	public String getQuestion() {
		return question;
	}

	public String getAnswer() {
		return answer;
	}

	public String getWrongAnswer1() {
		return wrongAnswer1;
	}

	public String getWrongAnswer2() {
		return wrongAnswer2;
	}

	public String getWrongAnswer3() {
		return wrongAnswer3;
	}

	public String getSerial() {
		return serial;
	}

	public boolean isInStudyPlan() {
		return inStudyPlan;
	}
}
