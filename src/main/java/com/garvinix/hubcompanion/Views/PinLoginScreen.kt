/*
 * Offers two sign-in routes: a PIN typed into a Pinview and sent with the device's Android ID, or
 * a username and password sent with the same ID. Both routes go through ApiClient. On success they
 * store the returned token in the "hubcompanion_ad" preferences, copy the user data into HCparams,
 * start MenuActivity and finish. The PIN route also requires HC_params.is_mobile_user to be true.
 * On creation the screen sets up a scanner on one manufacturer's devices and checks the server's
 * version code, queuing an APK download when it is newer. It also lets the user pick a UI
 * language, which is saved in the same preferences file and reapplied in attachBaseContext before
 * onCreate runs.
 */
package com.garvinix.hubcompanion.Views

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.device.ScanManager
import android.os.Build
import android.os.Bundle
import android.preference.EditTextPreference
import android.provider.Settings
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.garvinix.hubcompanion.BuildConfig
import com.garvinix.hubcompanion.Client.ApiClient
import com.garvinix.hubcompanion.Models.Api.ApiModels
import com.garvinix.hubcompanion.Models.HCparams
import com.garvinix.hubcompanion.R
import com.garvinix.hubcompanion.Service.AppVersionService
import com.garvinix.hubcompanion.Service.AuthService
import com.garvinix.hubcompanion.Util.DownloadUtils
import com.goodiebag.pinview.Pinview
import com.google.android.material.tabs.TabLayout

import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PinLoginScreen : AppCompatActivity() {

    /**
     * Assigned only when the manufacturer check passes, so on other devices reading this lateinit
     * property would throw UninitializedPropertyAccessException.
     */
    private lateinit var mScanManager: ScanManager
    /**
     * Set by loginOnClick; the PIN button's listener creates its own local service and leaves this
     * one untouched.
     */
    private lateinit var authService: AuthService
    /**
     * Assigned in onCreate before any listener is registered, so the login callbacks that write
     * the token can rely on it being initialised.
     */
    lateinit var sharedPreferences: SharedPreferences

    private var mIntentAction: EditTextPreference? = null
    private var mIntentLabel: EditTextPreference? = null
    private var mIntentBarcodeType: EditTextPreference? = null
    /**
     * Created only when the server reports a higher version code than this build.
     */
    private lateinit var downloadUtils: DownloadUtils

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pin_login_screen)


        //Urovo Intent Init
        if(Build.MANUFACTURER.equals("Urovo")){
            //Register Actions. Need for Urovo
            val ids = intArrayOf(70001)
            // On the matching manufacturer this opens the scanner, sets its output mode and
            // registers the three strings under the single id; onResume repeats the same steps,
            // and it also runs right after every onCreate.
            mScanManager = ScanManager()
            mScanManager.openScanner()
            mScanManager.switchOutputMode(0)
            val values = arrayOf("android.intent.ACTION_DECODE_DATA",
                "barcode_string", "barcodeType")

            mScanManager.setParameterString(ids, values)
        }

        /************************** Check app version********************* */
        val appVersionService = ApiClient.client.create(AppVersionService::class.java)
        // The version check runs in the background and is independent of login: a failure is
        // silently ignored and the screen stays usable.
        appVersionService.appversion()
            .enqueue(object : Callback<ApiModels.AppVersionResponse> {
                override fun onFailure(
                    call: Call<ApiModels.AppVersionResponse>,
                    t: Throwable
                ) {
                }

                override fun onResponse(
                    call: Call<ApiModels.AppVersionResponse>,
                    response: Response<ApiModels.AppVersionResponse>
                ) {
                    if(response.body()?.isSuccess == true){
                        val appdata =response.body()!!.data
                        // versioncode arrives as a string and is parsed with toInt, for example
                        // "42" against build 41 queues a download while "41" does nothing; a
                        // non-numeric value would throw NumberFormatException inside this
                        // callback.
                        if(appdata.versioncode.toInt() > BuildConfig.VERSION_CODE){
                            // Uses the base context and the fixed file name "hc.apk";
                            // enqueueDownload hands the transfer off to DownloadUtils.
                            downloadUtils = DownloadUtils(baseContext,appdata.link,"hc.apk" )
                            downloadUtils.enqueueDownload()
                        }
                    }
                }
            })

        // Captures the activity so listeners and callbacks can use it where `this` would mean the
        // anonymous object.
        val screen = this

        // The same file also holds the chosen language under "My_Lang"; both login routes write
        // the session token here under "token".
        sharedPreferences = getSharedPreferences("hubcompanion_ad", Context.MODE_PRIVATE)

        // The same Android ID is shown on screen and sent as the device identifier in both the PIN
        // and password requests.
        val androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        val spanString = SpannableString(androidId)
        // The underline spans the whole ID so the text reads as a tappable link.
        spanString.setSpan(UnderlineSpan(), 0, androidId.length, 0)

        findViewById<TextView>(R.id.txtAndroidId).text = spanString
        // A tap copies the raw ID, not the span, to the clipboard and confirms with a toast.
        findViewById<TextView>(R.id.txtAndroidId).setOnClickListener {
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("text", androidId)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(screen, getString(R.string.idCopy), Toast.LENGTH_LONG).show()
        }

        // Position 0 shows the PIN panel and hides the mail panel, position 1 does the reverse,
        // and other positions change nothing; the starting visibility comes from the layout,
        // because this listener only fires when the selection changes.
        findViewById<TabLayout>(R.id.tabLayoutPinLogin).addOnTabSelectedListener(
            object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    when (tab.position) {
                        0 -> {
                            // modifications for the first tab
                            findViewById<LinearLayout>(R.id.constraintLayoutPin).visibility =
                                View.VISIBLE
                            findViewById<LinearLayout>(R.id.constraintLayoutMail).visibility =
                                View.GONE
                        }
                        1 -> {
                            // modifications for the second tab
                            findViewById<LinearLayout>(R.id.constraintLayoutPin).visibility =
                                View.GONE
                            findViewById<LinearLayout>(R.id.constraintLayoutMail).visibility =
                                View.VISIBLE
                        }
                    }
                }

                override fun onTabReselected(tab: TabLayout.Tab) {
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {
                }
            })
        // Despite the id, this button runs the username/password route in loginOnClick.
        findViewById<Button>(R.id.loginButtonPin).setOnClickListener {
            loginOnClick()
        }
        findViewById<ImageButton>(R.id.imgLanguage)
            .setOnClickListener { ShowLanguageDialog() }
        // LoginScreen is started without finishing this one, so Back returns here.
        findViewById<TextView>(R.id.txtLoginNavigation).setOnClickListener {
            val intent = Intent(screen, LoginScreen::class.java)
            startActivity(intent)
        }
        findViewById<Button>(R.id.btnPinLogin).setOnClickListener {
            val authService = ApiClient.client.create(AuthService::class.java)

            // The Pinview's current value is sent as it stands, even if incomplete or empty; the
            // server decides validity.
            val request = ApiModels.AuthPinLoginRequest(
                findViewById<Pinview>(R.id.pinview).value,
                androidId
            )
            authService.pinLogin(request)
                .enqueue(object : Callback<ApiModels.AuthLoginResponse> {
                    override fun onFailure(
                        call: Call<ApiModels.AuthLoginResponse>,
                        t: Throwable
                    ) {
                        // Only transport failures such as no network arrive here; HTTP error
                        // statuses go to onResponse with a null body.
                        Toast.makeText(screen, t.message, Toast.LENGTH_LONG).show()
                    }

                    override fun onResponse(
                        call: Call<ApiModels.AuthLoginResponse>,
                        response: Response<ApiModels.AuthLoginResponse>
                    ) {
                        // For a non-2xx response body() is null, so the safe call yields null and
                        // the comparison falls to the generic failure toast.
                        if (response.body()?.isSuccess == true) {
                            val loginResult = response.body()

                            if (loginResult?.isSuccess == true) {
                                // Saving data to SharedPreferences
                                val isMobileUser = loginResult?.userInfo?.HC_params?.is_mobile_user ?: false
                                if(isMobileUser) {
                                    // apply queues an asynchronous write and the following commit
                                    // writes synchronously, so the token is on disk before
                                    // MenuActivity starts.
                                    val editor = sharedPreferences.edit()
                                    editor?.putString("token", loginResult?.token)
                                    editor?.apply()
                                    editor?.commit()

                                    // HCparams is filled before the next activity is started, so
                                    // the menu finds the user data already in place.
                                    HCparams.entryUser = loginResult.userInfo.entryuser
                                    HCparams.instance = loginResult.userInfo.HC_params
                                    HCparams.isDriver = loginResult.userInfo.isDriver

                                    // beginning of the new activity
                                    val intentTasks = Intent(screen, MenuActivity::class.java)
                                    startActivity(intentTasks)

                                    // Finishing removes the login screen from the back stack, so
                                    // Back in the menu does not return to it.
                                    finish()
                                } else{
                                    Toast.makeText(
                                        screen,
                                        getString(R.string.loginFailed),
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                            } else {
                                Toast.makeText(
                                    screen,
                                    getString(R.string.loginFailed),
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        } else {
                            Toast.makeText(screen, getString(R.string.loginFailed), Toast.LENGTH_LONG)
                                .show()
                        }
                    }
                })

        }
    }

    /**
     * Repeats the scanner registration from onCreate each time the activity comes to the
     * foreground.
     */
    public override fun onResume() {
        super.onResume()
        if(Build.MANUFACTURER.equals("Urovo")){
            //Register Actions. Need for Urovo
            val ids = intArrayOf(70001)
            mScanManager = ScanManager()
            mScanManager.openScanner()
            mScanManager.switchOutputMode(0)
            val values = arrayOf("android.intent.ACTION_DECODE_DATA",
                "barcode_string", "barcodeType")

            mScanManager.setParameterString(ids, values)
        }
    }
    /**
     * Unlike the PIN route, this path does not check is_mobile_user; any successful response logs
     * the user in.
     */
    fun loginOnClick() {
        val username = findViewById<EditText>(R.id.usernamePin).text.toString()
        val password = findViewById<EditText>(R.id.passwordPin).text.toString()
        val androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        // Stores the service in the field, replacing any instance from an earlier tap.
        authService = ApiClient.client.create(AuthService::class.java)
        val request = ApiModels.AuthLoginRequest(username, password, androidId)
        authService.login(request)
            .enqueue(object : Callback<ApiModels.AuthLoginResponse> {
                override fun onFailure(call: Call<ApiModels.AuthLoginResponse>, t: Throwable) {
                    Toast.makeText(this@PinLoginScreen, t.message, Toast.LENGTH_LONG).show()
                }

                override fun onResponse(
                    call: Call<ApiModels.AuthLoginResponse>,
                    response: Response<ApiModels.AuthLoginResponse>
                ) {
                    if (response.body()?.isSuccess == true) {
                        val loginResult = response.body()

                        // After the check above, loginResult is smart-cast to non-null, so the
                        // userInfo reads below need no safe calls.
                        if(loginResult?.isSuccess == true){
                            val editor = sharedPreferences.edit()
                            editor?.putString("token", loginResult?.token)
                            editor?.apply()
                            editor?.commit()

                            HCparams.entryUser = loginResult.userInfo.entryuser
                            HCparams.instance = loginResult.userInfo.HC_params
                            HCparams.isDriver = loginResult.userInfo.isDriver

                            // beginning of the new activity
                            val intentTasks = Intent(
                                this@PinLoginScreen,
                                MenuActivity::class.java
                            )
                            startActivity(intentTasks)

                            finish()
                        } else {
                            Toast.makeText(
                                this@PinLoginScreen,
                                getString(R.string.loginFailed),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    } else {
                        Toast.makeText(
                            this@PinLoginScreen,
                            getString(R.string.loginFailed),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }

            })
    }






    /**
     * Uses the focused view's window token, falling back to a new unattached View when nothing has
     * focus.
     */
    fun hideKeyboard(activity: Activity) {
        val imm: InputMethodManager =
            activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        //Find the currently focused view, so we can grab the correct window token from it.
        var view: View? = activity.currentFocus
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = View(activity)
        }
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Activity.onTouchEvent only receives touches that no child view consumed, so tapping empty
     * background dismisses the keyboard.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        hideKeyboard(this)
        return super.onTouchEvent(event)
    }

    /* LANGUAGE PART */
    override fun attachBaseContext(newBase: Context?) {
        // Runs before onCreate and after super has attached the base context, which
        // getSharedPreferences in LoadLanguage needs.
        super.attachBaseContext(newBase)
        LoadLanguage()
    }

    private fun LoadLanguage() {
        val sharedPreferences = getSharedPreferences("hubcompanion_ad", MODE_PRIVATE)
        val language: String = sharedPreferences.getString("My_Lang", "")!!
        // Until a language is chosen the device's own stays
        if (language.isNotEmpty()) SetLocale(language)
    }

    private fun ShowLanguageDialog() {
        // Labels are fixed English strings; indices map to 0 "en", 1 "hr" and 2 "sl".
        val listItems = arrayOf<CharSequence>("English", "Croatian", "Slovenian")
        val mBuilder = AlertDialog.Builder(this)
        mBuilder.setTitle("Language")
        mBuilder.setItems(listItems) { dialogInterface, i ->
            when (i) {
                0 -> {
                    SetLocale("en")
                    // recreate destroys and rebuilds the activity, so layouts and strings reload,
                    // and the new instance rereads "My_Lang" in attachBaseContext.
                    recreate()
                }
                1 -> {
                    SetLocale("hr")
                    recreate()
                }
                2 -> {
                    SetLocale("sl")
                    recreate()
                }
            }
            // Dismisses the dialog for any choice, including one that leaves the language
            // unchanged.
            dialogInterface.dismiss()
        }
        val mDialog = mBuilder.create()
        mDialog.show()
    }

    private fun SetLocale(lang: String) {
        // Builds the locale from a bare language code with no country part, for example "hr".
        val locale = Locale(lang)
        // The JVM-wide default is changed as well as this context's resources, so locale-sensitive
        // formatting elsewhere follows the choice.
        Locale.setDefault(locale)
        val configuration = Configuration()
        configuration.setLocale(locale)
        // Changes only this activity's base context resources; strings already on screen stay
        // until the activity is recreated.
        baseContext.resources.updateConfiguration(
            configuration,
            baseContext.resources.displayMetrics
        )
        // Persists the code so LoadLanguage restores it the next time any instance of this screen
        // is created.
        val editor = getSharedPreferences("hubcompanion_ad", MODE_PRIVATE).edit()
        editor.putString("My_Lang", lang)
        editor.apply()
    }
}
