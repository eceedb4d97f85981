/*
 * A dialog that cannot be cancelled, shown full-width at the top of the screen, with a title and
 * text taken from its arguments. The single confirm button calls the listener's onContinue, if one
 * is set, and then dismisses the dialog.
 */
package com.weldeto.namkwong.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldeto.namkwong.R;

/**
 * 用户须知
 */

public class PermissionUseInstructionsDialog extends BaseDialogFragment {

    private OnChooseListener mListener;
    private String mTitle;
    private String mContent;
    
    /**
     * Title and content travel in the arguments Bundle, so they are kept when the fragment is
     * recreated, and are read back in onAttach.
     */
    public static PermissionUseInstructionsDialog newInstance(String title,String content) {
        PermissionUseInstructionsDialog dialog = new PermissionUseInstructionsDialog();
        Bundle args = new Bundle();
        args.putString("TITLE", title);
        args.putString("CONTENT", content);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mTitle = bundle.getString("TITLE");
            mContent = bundle.getString("CONTENT");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after the base class sets cancelable to true, so neither the back key nor an
        // outside touch closes this dialog and only the confirm button does.
        setCancelable(false);
    }

    @Override
    public View onCreateDialogView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_permission_use_instructions, container);
    }

    @Override
    public void onDialogViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        TextView tvTitle = view.findViewById(R.id.tv_title);
        TextView tvContent = view.findViewById(R.id.tv_content);

        // Runs before onStart, so the base class applies MATCH_PARENT to the window width.
        setWPro(1, 1);

        tvTitle.setText(mTitle);

        tvContent.setText(mContent);
        view.findViewById(R.id.tv_confirm).setOnClickListener(this);
    }

    private static class TextClick extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            //重新给文本设置颜色，否则不设置的话它会与周围文本的颜色相同。
            ds.setColor(Color.parseColor("#4D8AF4"));
        }

        @Override
        public void onClick(View widget) {

        }
    }

    @Override
    protected void onViewClicked(View v) {
        super.onViewClicked(v);

        // The dialog closes on confirm whether or not a listener was set.
        if(v.getId() == R.id.tv_confirm){
            if(mListener!= null){
                mListener.onContinue();
            }
            dismiss();
        }
    }

    @Override
    public int getGravity() {
        return Gravity.TOP;
    }

    public interface OnChooseListener {

        void onContinue();

    }

    /**
     * Returns this dialog so the call can be chained after newInstance.
     */
    public PermissionUseInstructionsDialog setOnChooseListener(OnChooseListener listener) {
        mListener = listener;
        return this;
    }

}
