/*
 * Holds the lecture sign-in and sign-out button labels in German and English, and the element ids
 * of three forms' confirm buttons.
 */
package at.selvarex.tuwien.service.serverinteraction;

public class InputIDs {
    //LECTURE BUTTONS
    public final static String SIGN_OUT_BUTTON_DE = "Abmelden";
    public final static String SIGN_OUT_BUTTON_EN = "Deregistration";

    public final static String SIGN_IN_BUTTON_DE = "Anmelden";
    public final static String SIGN_IN_BUTTON_EN = "Register";

    //CONFIRM BUTTONS
    public final static String SIGN_OUT_BUTTON_CONFIRM = "registrationForm:confirmOkBtn";
    public final static String EXAM_SIGN_OUT_BUTTON_CONFIRM = "examDateListForm:confirmOkBtn";
    public final static String GROUP_SIGN_OUT_BUTTON_CONFIRM = "groupContentForm:confirmOkBtn";
}
