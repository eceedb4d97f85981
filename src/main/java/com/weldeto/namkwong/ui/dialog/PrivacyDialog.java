/*
 * Shows a consent dialog that can't be cancelled by back or outside taps, with body text built in
 * code from fixed passages and two tappable links, each opening WebviewActivity on a policy page.
 * newInstance stores a message in the arguments and onAttach reads it back. The base class then
 * calls onCreateDialogView and onDialogViewCreated to inflate and fill the layout. Button clicks
 * reach onViewClicked, which reports the choice to the listener given through setOnChooseListener
 * and closes the dialog.
 */
package com.weldeto.namkwong.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.weldeto.namkwong.WebviewActivity;
import com.weldeto.namkwong.R;
import com.weldeto.namkwong.util.KotlinUtilsKt;
import com.icbc.pay.function.auto.utils.scroolview.ScreenUtil;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class PrivacyDialog extends BaseDialogFragment {

    private String mDescMsg;

    /**
     * The public no-argument constructor lets the fragment be recreated by the system, so data
     * travels in the arguments bundle rather than through constructor parameters.
     */
    public PrivacyDialog(){}

    private OnChooseListener mListener;

    /**
     * Use this factory instead of the constructor: the message is stored under DESC_MSG so that
     * onAttach can read it back with the same key.
     */
    public static PrivacyDialog newInstance(String msg) {
        PrivacyDialog dialog = new PrivacyDialog();
        Bundle bundle = new Bundle();
        bundle.putString("DESC_MSG", msg);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Arguments are null when the dialog was built with the plain constructor, and mDescMsg
        // then stays null.
        Bundle arguments = getArguments();
        if (arguments != null) {
            mDescMsg = arguments.getString("DESC_MSG");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Back presses and taps outside don't close the dialog, so the user answers through the
        // buttons.
        setCancelable(false);
    }

    @Override
    public View onCreateDialogView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_privacy, container);
    }

    @Override
    public void onDialogViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Both buttons use this fragment as their click listener, and onViewClicked tells them
        // apart by view id.
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_confirm).setOnClickListener(this);

        TextView tvDesc = view.findViewById(R.id.tv_desc);
        ScrollView scroll = view.findViewById(R.id.scroll);

        // The description is put together by appends in a fixed order: lead text, agreement link,
        // joiner, policy link, closing text. Reordering the appends reorders the sentence.
        tvDesc.append("請您務必慎審閱讀、充分理解“服務協議”和“隱私政策”各條款，包括但不限於:為了向您提供導航和內容分享等服務，我們需要收集您的位置信息和操作日誌等個人信息。您可以在“設置”中查看、變更和刪除管理您的授權。您可閱讀");
        // Both links open WebviewActivity on the same page. Only the active query value differs:
        // 0 for the agreement and 1 for the policy.
        tvDesc.append(KotlinUtilsKt.getColorText(new SpannableString("《用戶協議》"), "《用戶協議》", R.color.color_4d8af4, 0, tvDesc, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                Intent intent = new Intent(getContext(), WebviewActivity.class)
                        .putExtra(WebviewActivity.Companion.getKey_url(), "https://app.example/resources/privacypolicy.html?s=1&l=1&active=0");
                startActivity(intent);
                return null;
            }
        }));
        tvDesc.append("和");
        tvDesc.append(KotlinUtilsKt.getColorText(new SpannableString("《隱私政策》"), "《隱私政策》", R.color.color_4d8af4, 0, tvDesc, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                Intent intent = new Intent(getContext(), WebviewActivity.class)
                        .putExtra(WebviewActivity.Companion.getKey_url(), "https://app.example/resources/privacypolicy.html?s=1&l=1&active=1");
                startActivity(intent);
                return null;
            }
        }));
        tvDesc.append("了解詳細信息，如您同意，請點“同意”開始接受我們的服務。");

        // Limit the scroll area to half the screen height when the text is taller
        tvDesc.post(() -> {
            // This runs in a post so the height is read after layout, when getHeight() no longer
            // returns 0. For example, on a 1920 px screen the cap is 960: text 1200 px tall sets
            // the scroll view to 960, while text 800 px tall keeps the layout's height.
            int height = tvDesc.getHeight();
            int halfScreenHeight = ScreenUtil.getScreenHeight() / 2;
            if(height > halfScreenHeight){
                ViewGroup.LayoutParams layoutParams = scroll.getLayoutParams();
                layoutParams.height = halfScreenHeight;
                scroll.setLayoutParams(layoutParams);
            }
        });
    }

    @Override
    protected void onViewClicked(View view) {
        super.onViewClicked(view);

        switch (view.getId()){
            // Confirm calls onContinue when a listener is set and dismisses the dialog in either
            // case.
            case R.id.tv_confirm:
                if (mListener != null) {
                    mListener.onContinue();
                }
                dismiss();
                break;
            case R.id.tv_cancel:
                if (mListener != null){
                    mListener.onCancel();
                    dismiss();
                }
                break;
        }
    }

    private static class TextClick extends ClickableSpan {

        @Override
        public void onClick(View widget) {
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#4D8AF4"));
        }
    }

    /**
     * Returns this so the call can be chained onto newInstance. The listener is held only in this
     * field, not in the arguments, so a recreated dialog starts without one.
     */
    public PrivacyDialog setOnChooseListener(OnChooseListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * onContinue answers the confirm button and onCancel the cancel button.
     */
    public interface OnChooseListener {
        void onContinue();
        void onCancel();
    }

}
