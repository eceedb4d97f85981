// Stand-in for the LusoPay SDK (cn.com.xib.mf.lusopay.LusoPayEntryActivity): the screen the bank
// app returns to. No bank app answers here, so it hands no result on.
package cn.com.xib.mf.lusopay;

import android.support.v7.app.AppCompatActivity;

public class LusoPayEntryActivity extends AppCompatActivity {
}
