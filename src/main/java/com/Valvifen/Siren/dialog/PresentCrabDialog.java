/*
 * Collects a greeting of at most 50 characters for a product and hands the product back through
 * IPresentCrab. Shortly after construction it focuses the text field and toggles the soft keyboard
 * through a delayed SHOW_INPUT message. The next button rejects blank text, stores the greeting on
 * the Productids object, toggles the keyboard again and posts CLOSE_DIALOG. The handler for that
 * message calls mark and dismisses. The close button dismisses without calling mark.
 */
package com.Valvifen.Siren.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.Valvifen.Siren.Models.Productids;
import com.Valvifen.Siren.R;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.StringUtil;
import com.Valvifen.Siren.view.OnSingleClickListener;

public class PresentCrabDialog extends Dialog {

    private EditText etPresentTalk;
    /**
     * Handler message codes: CLOSE_DIALOG reports and dismisses, SHOW_INPUT focuses the field and
     * toggles the keyboard.
     */
    private final int CLOSE_DIALOG = 234;
    private final int SHOW_INPUT = 233;
    Handler mHandler;
    private IPresentCrab mIPresentCrab;
    private Productids mProductid;
    private View closeDialog;
    private View presentNext;
    private Context mContext;
    private InputMethodManager mInputMethodManager;

    public PresentCrabDialog(Context context, Productids productids,IPresentCrab presentCrab) {
        super(context, R.style.MyDialog);
        // Bound to the constructing thread's Looper, like any no-argument Handler.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == SHOW_INPUT) {
                    etPresentTalk.setFocusable(true);
                    etPresentTalk.setFocusableInTouchMode(true);
                    etPresentTalk.requestFocus();
                    // toggleSoftInput flips the keyboard's current state, so here it shows a
                    // hidden keyboard.
                    mInputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                } else if (msg.what == CLOSE_DIALOG) {
                    // mark receives the same Productids instance passed to the constructor, now
                    // carrying the greeting.
                    mIPresentCrab.mark(mProductid);
                    dismiss();
                }
            }
        };
        mProductid = productids;
        mContext  = context;
        mIPresentCrab = presentCrab;
        setContentView(R.layout.dialog_present);
        // Runs after setContentView because init looks up views in that layout.
        init();
    }

    private void init() {
        setCanceledOnTouchOutside(true);
        etPresentTalk = (EditText) findViewById(R.id.etPresentTalk);
        closeDialog = findViewById(R.id.closeDialog);
        presentNext = findViewById(R.id.presentNext);
        mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Handled 300 ms later; dismiss removes it if it is still pending.
        mHandler.sendEmptyMessageDelayed(SHOW_INPUT, 300);
        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        etPresentTalk.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Truncates to the first 50 characters. For example, pasting 60 characters keeps
                // indices 0 to 49 and moves the cursor to the end. setText fires this watcher
                // again with length 50, which fails the check, so it does not loop.
                if(s.length()>50){
                    CommUtils.makeToast(mContext, "最多输入50个字符");
                    etPresentTalk.setText(s.subSequence(0,50));
                    etPresentTalk.setSelection(etPresentTalk.length());
                    etPresentTalk.setSelected(true);
                }
            }
        });

        presentNext.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void OnSingleClick(View v) {
                String presentTalk = etPresentTalk.getText().toString();
                // Blank or whitespace-only text gets the reminder toast. The length check below
                // repeats the watcher's limit.
                if(StringUtil.isNotBlank(presentTalk)){
                    if(presentTalk.length()>50){
                        CommUtils.makeToast(mContext,"最多输入50个字符");
                    }else {
                        mProductid.setPresentTalk(presentTalk);
                        // Second toggle, flipping the keyboard state again before the close is
                        // posted.
                        mInputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        // mark and dismiss happen in the handler 300 ms after this click.
                        mHandler.sendEmptyMessageDelayed(CLOSE_DIALOG, 300);
                    }
                }else {
                    CommUtils.makeToast(mContext,"您忘记写祝福语了");
                }

            }
        });
    }

    public interface IPresentCrab {
        void mark(Productids productids);
    }

    @Override
    public void dismiss() {
        // Removes only a pending SHOW_INPUT before the normal dismiss.
        mHandler.removeMessages(SHOW_INPUT);
        super.dismiss();
    }
}
