/**
 * Reports an unexpected exception of the engine or the GUI and lets the user
 * continue or quit. Nothing is built until an error is shown, so it can be
 * created before any window exists; it may be used from any thread.
 */
class InternalErrorDialog {
	/**
	 * Shows the error and waits for the answer.
	 * @return 2 when the user chose Quit
	 */
	public int displayError(Throwable t) {
		// Printed first, so the trace is on standard error whatever the user answers.
		t.printStackTrace();
		String[] lines = { "An unexpected internal error occurred:", t.toString(), " ",
			"You may continue, but the results may be incomplete." };
		// the null entry keeps Quit at index 2
		String[] buttons = { "Continue", null, "Quit" };
		// The result is the index of the chosen button, so Continue is 0.
		return Util.showQuestionDialog(ControlPanel.getInstance(), "Internal Error",
			Util.getImage(6), lines, buttons, 0, -1);
	}
}
