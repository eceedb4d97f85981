/*
 * Shows a two-button dialog that can't be cancelled by back or outside taps, with the message
 * given to newInstance as its description. The message goes into the arguments under DESC_MSG and
 * onAttach copies it to mDescMsg. After the base class inflates the layout, onDialogViewCreated
 * writes it into tv_desc. Button clicks arrive in onViewClicked, which informs the listener set
 * through setOnChooseListener and closes the dialog.
 */
package com.weldeto.namkwong.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldeto.namkwong.R;

public class SSLErrorDialog extends BaseDialogFragment {

    private String mDescMsg;

    public SSLErrorDialog(){}

    private OnChooseListener mListener;

    /**
     * Keeps the message in the arguments bundle; onAttach must read it with the same DESC_MSG key.
     */
    public static SSLErrorDialog newInstance(String msg) {
        SSLErrorDialog dialog = new SSLErrorDialog();
        Bundle bundle = new Bundle();
        bundle.putString("DESC_MSG", msg);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Bundle arguments = getArguments();
        if (arguments != null) {
            mDescMsg = arguments.getString("DESC_MSG");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Back and outside taps are ignored, so the choice is made through the buttons.
        setCancelable(false);
    }

    @Override
    public View onCreateDialogView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.item_dialog_ssl_error, container);
    }

    @Override
    public void onDialogViewCreated(View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_confirm).setOnClickListener(this);

        // With no message, tv_desc keeps whatever text the inflated layout gives it.
        if (mDescMsg != null) {
            TextView tvDesc = view.findViewById(R.id.tv_desc);
            tvDesc.setText(mDescMsg);
        }
    }

    @Override
    protected void onViewClicked(View view) {
        super.onViewClicked(view);

        switch (view.getId()){
            // Confirm notifies the listener when one is set and dismisses the dialog in every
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

    /**
     * Returns this for chaining. The listener lives only in this field, so a recreated dialog has
     * none until it is set again.
     */
    public SSLErrorDialog setOnChooseListener(OnChooseListener listener) {
        mListener = listener;
        return this;
    }

    public interface OnChooseListener {
        void onContinue();
        void onCancel();
    }

}
