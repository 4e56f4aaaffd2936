/**
 * Thrown by TemplateArgPanel.getValue() when the user left a rule parameter
 * empty; DefineRule catches it and tells the user.
 */
public class MissingParameterException extends Exception {
}
