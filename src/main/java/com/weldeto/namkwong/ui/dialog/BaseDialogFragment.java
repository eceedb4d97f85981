/*
 * Base class for dialog fragments that sizes the dialog window as a fraction of the screen, hides
 * the soft keyboard on touch and lets subclasses decide back-key and outside-touch dismissal
 * through overridable hooks. Subclasses supply the view through onCreateDialogView and bind it in
 * onDialogViewCreated. The chainable setters only store values, which onStart applies to the
 * window each time the dialog starts, so they must be called before then. show is routed through
 * showAllowingStateLoss, which sets DialogFragment's private flags by reflection and commits even
 * after state has been saved.
 */
package com.weldeto.namkwong.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.weldeto.namkwong.R;
import com.trello.rxlifecycle2.components.support.RxDialogFragment;

import java.lang.reflect.Field;

/**
 * 对话框基类
 */

public abstract class BaseDialogFragment extends RxDialogFragment implements View.OnClickListener {

    protected Context mContext;
    /**
     * Width is widthPixels * mWProX / mWProY, so the default 90/100 gives 90% of the screen; 0/0
     * means wrap content and 1/1 means match parent, and the same rules hold for the height pair,
     * whose 0/0 default wraps content.
     */
    private int mWProX = 90;
    private int mWProY = 100;
    private int mHProX = 0;
    private int mHProY = 0;
    /**
     * The value -1 means the window's own dim amount is kept.
     */
    private float dimAmount = -1.0f;
    private boolean outsideTouch = false;
    private InputMethodManager mInputMethodManager;
    /**
     * Called on every onStart, including when the dialog comes back to the foreground.
     */
    private OnDialogShownListener mOnDialogShownListener;

    public BaseDialogFragment setOnDialogShownListener(OnDialogShownListener onDialogShownListener) {
        mOnDialogShownListener = onDialogShownListener;
        return this;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses can override this by calling setCancelable after super.onCreate.
        setCancelable(true);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_AppCompat_Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(getCanceledOnTouchOutside());
            // The listener sees every key, not just back: when getCanBackAble returns false each
            // key event is consumed, and when it returns true default handling runs.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return !getCanBackAble();
                }
            });

            // 触摸时隐藏输入法键盘
            initSoftInputListener(dialog);
        }
        return onCreateDialogView(inflater, container, savedInstanceState);
    }

    /**
     * 触摸时隐藏输入法键盘
     */
    private void initSoftInputListener(final Dialog dialog) {
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow == null) {
            return;
        }
        // Returning false lets the touch still reach the views.
        dialogWindow.getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The manager comes from the host activity, so this needs the fragment to still be
                // attached when the touch arrives.
                InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (event.getAction() == MotionEvent.ACTION_DOWN) { // 隐藏键盘
                    // Only a focused view with a window token can have its keyboard hidden; with
                    // no focus nothing is done.
                    if (dialog.getCurrentFocus() != null && dialog.getCurrentFocus().getWindowToken() != null) {
                        imm.hideSoftInputFromWindow(dialog.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Subclasses return the dialog's content view; the window setup above has already run on the
     * dialog by then.
     */
    public abstract View onCreateDialogView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onDialogViewCreated(view, savedInstanceState);
    }

    /**
     * Called from onViewCreated with the view returned by onCreateDialogView, so subclasses look
     * up their child views here.
     */
    public abstract void onDialogViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState);

    public BaseDialogFragment setWPro(int w, int p) {
        mWProX = w;
        mWProY = p;
        return this;
    }

    public BaseDialogFragment setHPro(int w, int p) {
        mHProX = w;
        mHProY = p;
        return this;
    }

    public BaseDialogFragment setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    public BaseDialogFragment setOutsideTouch(boolean outsideTouch) {
        this.outsideTouch = outsideTouch;
        return this;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (mOnDialogShownListener != null) {
            mOnDialogShownListener.onDialogShown();
        }

        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            if (mWindowManager != null) {
                mWindowManager.getDefaultDisplay().getMetrics(dm);
                WindowManager.LayoutParams params = window.getAttributes();
                // The special pairs are checked before the ratio, so 1/1 gives MATCH_PARENT and
                // not a full-width pixel size.
                if (mWProX == 0 && mWProY == 0) {
                    params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                } else if (mWProX == 1 && mWProY == 1) {
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                } else {
                    // Integer math, e.g. a 1080 px screen at 90/100 gives 972 px; a zero mWProY
                    // with a nonzero mWProX divides by zero here.
                    params.width = dm.widthPixels * mWProX / mWProY;
                }
                if (mHProX == 0 && mHProY == 0) {
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                } else if (mHProX == 1 && mHProY == 1) {
                    params.height = WindowManager.LayoutParams.MATCH_PARENT;
                } else if (mHProY != 0) {
                    params.height = dm.heightPixels * mHProX / mHProY;
                }
                params.gravity = getGravity();
                if (dimAmount != -1) {
                    params.dimAmount = dimAmount;
                }
                window.setAttributes(params);
            }

            // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the windows behind it,
            // and FLAG_WATCH_OUTSIDE_TOUCH reports them to the dialog as ACTION_OUTSIDE; the flags
            // are only added, never cleared here.
            if (outsideTouch) {
                window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
            }
        }
    }

    protected void hidInput(View viewById) {
        // mInputMethodManager is set in onAttach, so this must be called while the fragment is
        // attached.
        if (mInputMethodManager.isActive()) {
            mInputMethodManager.hideSoftInputFromWindow(viewById.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        // Subclasses register this fragment as their click listener and handle clicks by
        // overriding onViewClicked.
        onViewClicked(v);
    }

    protected void onViewClicked(View v) {

    }

    protected boolean getCanBackAble() {
        return true;
    }

    protected boolean getCanceledOnTouchOutside() {
        return true;
    }

    public int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // Every show call takes the state-loss path, so showing after onSaveInstanceState does not
        // throw.
        showAllowingStateLoss(manager, tag);
    }

    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        try {
            // These two flags are set the way DialogFragment.show sets them before adding itself;
            // if a field is not found, the exception is caught and printed and the fragment is not
            // added.
            Field dismissedField = DialogFragment.class.getDeclaredField("mDismissed");
            dismissedField.setAccessible(true);
            dismissedField.set(this, false);
            Field shownField = DialogFragment.class.getDeclaredField("mShownByMe");
            shownField.setAccessible(true);
            shownField.set(this, true);
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnDialogShownListener {
        void onDialogShown();
    }
}
