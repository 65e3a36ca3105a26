/*
 * An EditText that takes focus as soon as it is built and shows the soft keyboard when its focus
 * changes. It reports the keyboard's Done action to an optional submit listener.
 */
package at.selvarex.tuwien.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

public class RequestFocusEditText extends AppCompatEditText {

    /**
     * Gives the anonymous listeners below a reference to this view.
     */
    private RequestFocusEditText self = this;
    private RequestFocusEditText.onTextSubmitListener onTextSubmitListener;

    public RequestFocusEditText(final Context context, AttributeSet attrs) {
        super(context, attrs);

        // show the keyboard when the focus changes
        this.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // Posted so that the keyboard request runs after the current event, once the view
                // can take input.
                self.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(self, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });
        // Called after the focus listener is set, so gaining focus here already leads to the
        // keyboard request.
        this.requestFocus();
        //keyboard handling
        this.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                Log.i("RequestFocusEditText", "actionId="+actionId);
                // Only Done is consumed, and only when a listener is set; every other action
                // returns false, so the default editor handling runs.
                if (onTextSubmitListener != null && actionId == EditorInfo.IME_ACTION_DONE) {
                    onTextSubmitListener.submitted();
                    return true;
                }
                return false;
            }
        });
    }

    public void setOnTextSubmitListener(RequestFocusEditText.onTextSubmitListener onTextSubmitListener) {
        this.onTextSubmitListener = onTextSubmitListener;
    }

    public interface onTextSubmitListener {
        void submitted();
    }
}
