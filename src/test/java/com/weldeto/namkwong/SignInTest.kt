/*
 * Robolectric tests of sign-in against a local Backend. They cover login by SMS code and a
 * third-party account that must first bind a phone. They also cover a new account's invitation
 * code, refusals that keep the user on their screen, and WeChat's answer passing from
 * WXEntryActivity to LoginActivity. Helpers type the phone, press the code button, and read the
 * sent code from the backend's log. They then check which activity started and what session
 * CustomApplication stored. Each Backend is opened in use, so it is closed when its test ends.
 */
package com.weldeto.namkwong

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.tencent.mm.sdk.modelmsg.SendAuth
import com.weldeto.namkwong.TestSupport.waitFor
import com.weldeto.namkwong.mainapp.CustomApplication
import com.weldeto.namkwong.ui.dialog.AppLogoutDialog
import com.weldeto.namkwong.wxapi.WXEntryActivity
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.ServerSocket
import java.net.SocketAddress
import java.net.URI

/** J13–J15: sign-in by SMS code, by a third-party account (binding a phone), invitation code. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {

    /**
     * Polls until the latest toast has exactly this text; an earlier toast with the same text does
     * not count.
     */
    private fun toastIs(text: String) = waitFor { ShadowToast.getTextOfLatestToast() == text }

    private fun type(activity: android.app.Activity, id: Int, text: String) =
        activity.findViewById<EditText>(id).setText(text)

    /** On LoginActivity or BandPhoneActivity: phone, code button, the code from the server's log (or [code]). */
    private fun enterPhoneAndCode(b: Backend, activity: android.app.Activity, phone: String, code: String? = null) {
        type(activity, R.id.et_phone, phone)
        val codeButton = activity.findViewById<TextView>(R.id.yanzhengma)
        codeButton.performClick()
        // The button turning disabled shows the code request went out, so the toast and the
        // backend's log can be read after it.
        waitFor { !codeButton.isEnabled }
        assertEquals("已請求發送驗證碼", ShadowToast.getTextOfLatestToast())
        // Without a given code, the one the backend logged for area code 853 and this phone is
        // typed in.
        type(activity, R.id.editTextPwd, code ?: b.smsCode("853", phone))
    }

    private fun smsLogin(b: Backend, phone: String, code: String? = null): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        enterPhoneAndCode(b, login, phone, code)
        login.findViewById<View>(R.id.btn_login).performClick()
        return login
    }

    private fun started(activity: android.app.Activity, cls: Class<*>): Intent {
        // Waits for the next started activity and checks its class, returning the intent so the
        // test can build the target screen from it.
        val intent = waitFor { shadowOf(activity).nextStartedActivity }
        assertEquals(cls.name, intent.component!!.className)
        return intent
    }

    private fun assertGoesHome(activity: android.app.Activity) =
        assertFalse(started(activity, HomeActivity::class.java).getBooleanExtra("key_launch", true))

    private fun pushAlias(context: Context) =
        context.getSharedPreferences("jpush_privates_stub", Context.MODE_PRIVATE).getString("alias", null)

    @Test
    fun smsCodeLoginSavesTheSessionAndGoesHome() {
        Backend().use { b ->
            val login = smsLogin(b, "66001111")

            assertGoesHome(login)
            assertTrue(login.isLoginSuccess && login.isFinishing)
            assertEquals("10001", CustomApplication.getLoginId(login))
            // The token is checked by length alone: 32 characters.
            assertEquals(32, CustomApplication.getToken_2(login).length)
            // Type 0 here; the invitation test expects 1 for a phone that goes on to the
            // invitation screen.
            assertEquals("0", CustomApplication.getType(login))
            assertEquals("10001", pushAlias(login))
        }
    }

    @Test
    fun thirdPartyAccountBindsAPhoneThenLogsIn() {
        Backend().use { b ->
            val first = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
            // An openid the backend does not know yet leads the app to start BandPhoneActivity
            // with the account and login type.
            IoScopeFactory().launch { otherLoginCoroutine(LoginActivity.WX_LOGIN_TYPE, "wx-openid-new", first) }
            val bind = started(first, BandPhoneActivity::class.java)
            assertEquals("首次登錄需要驗證手機號", ShadowToast.getTextOfLatestToast())
            assertEquals("wx-openid-new", bind.getStringExtra("account"))
            assertEquals(LoginActivity.WX_LOGIN_TYPE, bind.getStringExtra("type"))

            // The bind screen is built from that intent so that it receives the account and type
            // extras.
            val bandPhone = Robolectric.buildActivity(BandPhoneActivity::class.java, bind).setup().get()
            enterPhoneAndCode(b, bandPhone, "66002222")
            bandPhone.findViewById<View>(R.id.btn_bind).performClick()
            assertGoesHome(bandPhone)
            val id = CustomApplication.getLoginId(bandPhone)
            // The backend logs the binding of this wx account to the new login id.
            assertTrue(b.log().contains("BIND wx wx-openid-new -> $id"))
            assertEquals(id, pushAlias(bandPhone))

            // now bound: the same account logs in at once
            CustomApplication.saveToken(bandPhone, "")
            // With token and id cleared, the second login can only succeed through the account
            // bound above.
            CustomApplication.setLoginId(bandPhone, "")
            val again = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
            IoScopeFactory().launch { otherLoginCoroutine(LoginActivity.WX_LOGIN_TYPE, "wx-openid-new", again) }
            assertGoesHome(again)
            assertEquals(id, CustomApplication.getLoginId(again))
            assertEquals(32, CustomApplication.getToken_2(again).length)
        }
    }

    @Test
    fun newAccountGivesAnInvitationCodeThenGoesHome() {
        Backend().use { b ->
            val login = smsLogin(b, "66003333")
            val invite = started(login, InvitationActivity::class.java)
            // Type 1 is stored before the invitation screen opens.
            assertEquals("1", CustomApplication.getType(login))

            val invitation = Robolectric.buildActivity(InvitationActivity::class.java, invite).setup().get()
            type(invitation, R.id.et_invite_code, "NK2024")
            invitation.findViewById<View>(R.id.btn_submit).performClick()
            assertGoesHome(invitation)
            // The log ties the invitation code to the id the SMS login saved.
            assertTrue(b.log().contains("INVITE ${CustomApplication.getLoginId(login)} used NK2024"))
        }
    }

    @Test
    fun refusedSignInsStayOnTheirScreen() {
        Backend().use { b ->
            // wrong SMS code: the server's message, no session
            val wrong = smsLogin(b, "66001111", "12345")
            // Only the toast is awaited; the loop below checks that no screen and no session
            // followed.
            toastIs("驗證碼錯誤")
            // cancelled account: the logout dialog with the server's message, no login asked for
            val cancelled = smsLogin(b, "66009999")
            // waitFor retries until the latest dialog is an AppLogoutDialog.
            val dialog = waitFor { ShadowDialog.getLatestDialog() as? AppLogoutDialog }!!
            assertTrue(dialog.isShowing)
            assertEquals("該賬號已註銷，不能再登錄", dialog.findViewById<TextView>(R.id.value_tv).text.toString())
            // No loginOrRegist request with this phone reached the backend after its refusal.
            assertFalse(b.log().any { it.contains("loginOrRegist form={areaCode=853, phone=66009999") })
            for (a in listOf(wrong, cancelled)) {
                assertNull(shadowOf(a).nextStartedActivity)
                // An empty token shows that neither refusal saved a session.
                assertEquals("", CustomApplication.getToken_2(a))
            }

            // bad invitation code: the server's message, nothing recorded, stays
            val invitation = Robolectric.buildActivity(InvitationActivity::class.java,
                started(smsLogin(b, "66004444"), InvitationActivity::class.java)).setup().get()
            type(invitation, R.id.et_invite_code, "BAD000")
            invitation.findViewById<View>(R.id.btn_submit).performClick()
            toastIs("邀請碼無效")
            // Neither an INVITE record nor any addInviteUser call may appear in the backend's log.
            assertFalse(b.log().any { it.startsWith("INVITE") || it.contains("addInviteUser") })
            assertNull(shadowOf(invitation).nextStartedActivity)
        }
    }

    /** WeChat's sign-in answer, started at WXEntryActivity as WeChat does, reaches LoginActivity. */
    @Test
    @Config(shadows = [PaymentShadows.ShadowWXAPIFactory::class])
    fun weChatSignInAnswerGoesFromWXEntryActivityToLoginActivity() {
        // Saved so that the finally block can restore the JVM's default proxy selector for later
        // tests.
        val systemProxies = ProxySelector.getDefault()
        // WeChat's server is not rebuilt: its host goes to a local socket that hangs up
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { weChatHost ->
            ProxySelector.setDefault(object : ProxySelector() {
                // Only WeChat's API host goes through an HTTP proxy at the local socket; every
                // other URI connects directly, so the local backend is unaffected.
                override fun select(uri: URI) = listOf(if (uri.host == "api.weixin.qq.com")
                    Proxy(Proxy.Type.HTTP, weChatHost.localSocketAddress) else Proxy.NO_PROXY)

                // Failed connections are ignored; the test reads what reaches the socket instead.
                override fun connectFailed(uri: URI?, sa: SocketAddress?, ioe: IOException?) {}
            })
            try {
                // The shadow reports WeChat as installed, so the login button goes on to send an
                // auth request, which the shadow records.
                PaymentShadows.weChatInstalled = true
                val login = Robolectric.buildActivity(LoginActivity::class.java).setup()
                login.get().findViewById<View>(R.id.tv_wx_login).performClick()
                assertEquals("snsapi_userinfo", (PaymentShadows.weChatReq as SendAuth.Req).scope)

                // The shadow's extra key carries the auth code into WXEntryActivity.
                val answer = Intent().putExtra(PaymentShadows.WX_AUTH_CODE, "auth-code-1")
                // Only create is run; by then WXEntryActivity is already finishing and has passed
                // the answer on.
                val entry = Robolectric.buildActivity(WXEntryActivity::class.java, answer).create().get()
                assertTrue(entry.isFinishing)
                // The intent WXEntryActivity started is delivered to the existing login screen as
                // a new intent.
                login.newIntent(started(entry, LoginActivity::class.java))

                // A 10 s accept timeout stops the test from hanging if no connection arrives.
                weChatHost.soTimeout = 10_000
                weChatHost.accept().use {
                    // The first line through the proxy is an HTTPS CONNECT on port 443, showing
                    // that the app went to exchange the code.
                    assertEquals("CONNECT api.weixin.qq.com:443 HTTP/1.1", it.getInputStream().bufferedReader().readLine())
                }
                // The socket is closed after that line, so the exchange fails and the app toasts
                // its failure text.
                toastIs("微信登錄失敗")
            } finally {
                ProxySelector.setDefault(systemProxies)
                // Reset in finally even when an assertion fails, so the shadow's static state does
                // not leak into other tests.
                PaymentShadows.reset()
            }
        }
    }
}
