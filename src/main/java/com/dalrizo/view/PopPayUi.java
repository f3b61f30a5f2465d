/*
 * Wraps a PasswordView in a full-width popup and reports its outcome through
 * OnFinishInputListener. When the view signals that input is complete, the entered password goes
 * to onInputFinish and the popup dismisses itself. The overridden dismiss then reports
 * onInputCancel whenever the password is missing or not exactly six characters, so closing early
 * counts as a cancel.
 */
package com.dalrizo.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.dalrizo.payUi.OnPasswordInputFinish;
import com.dalrizo.payUi.PasswordView;
import com.dalrizo.util.MyLog;
import com.dalrizo.yiku.R;

public class PopPayUi extends PopupWindow {
    private Context context;
    private PasswordView pwdView;
    private OnFinishInputListener onFinishInputListener;
    public static String PAYUIRESULT = "PAYUIRESULT";
    public static String PAYUIACTION = "PAYUIACTION";

    public interface OnFinishInputListener {
        public void onInputFinish(String password);

        public void onInputCancel();
    }

    public interface OnCancelInputListener {
        public void onInputCancel(String password);
    }

    public PopPayUi(Context ct, String s) {
        context = ct;
        pwdView = new PasswordView(context, s);
        setContentView(pwdView);
        setWidth(LayoutParams.FILL_PARENT);                                        //设置PopupWindow的弹出的窗体的宽
        setHeight(LayoutParams.WRAP_CONTENT);                                    //设置PopupWindow的弹出的窗体的高
        setAnimationStyle(R.style.take_photo_anim);                                    //设置PopupWindow的显示和消失动画
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The listener must be set through onSetFinishInput before input can finish or the popup
        // is dismissed, since both paths call it without a null check.
        pwdView.setOnFinishInput(new OnPasswordInputFinish() {
            @Override
            public void inputFinish() {
                onFinishInputListener.onInputFinish(pwdView.getStrPassword());
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        MyLog.V("PopPayUi dismiss");
        // A completed six-character password skips this branch, so a finished entry triggers only
        // onInputFinish.
        if (pwdView.getStrPassword() == null || pwdView.getStrPassword().length() != 6) {
            onFinishInputListener.onInputCancel();
        }
        super.dismiss();
    }

    public void onSetFinishInput(OnFinishInputListener listener) {
        onFinishInputListener = listener;
    }
}
