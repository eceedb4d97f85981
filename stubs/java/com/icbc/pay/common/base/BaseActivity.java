// Stand-in for the ICBC pay SDK (com.icbc.pay.common.base.BaseActivity): base of its screens.
package com.icbc.pay.common.base;

import android.app.Activity;

public class BaseActivity extends Activity {
}
