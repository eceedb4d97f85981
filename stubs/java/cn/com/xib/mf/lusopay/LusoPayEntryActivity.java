// Stand-in for the LusoPay SDK (cn.com.xib.mf.lusopay.LusoPayEntryActivity): the screen the bank
// app returns to; it hands the "lusopay_result" extra to the waiting payByOrder callback.
package cn.com.xib.mf.lusopay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class LusoPayEntryActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        String result = intent == null ? null : intent.getStringExtra("lusopay_result");
        if (result != null) LusoPayManager.getInstance().onResult(result);
    }
}
