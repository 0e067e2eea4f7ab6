/*
 * Signs a user in with username, password and the device's ANDROID_ID, then opens the menu. A tap
 * on the login button calls loginOnClick, which posts the request through AuthService. A
 * successful reply saves the token to the "hubcompanion_ad" preferences and fills the static
 * HCparams fields that EventSelector later reads. Any other reply, or a failed call, leaves the
 * user on this screen with a toast.
 */
package com.garvinix.hubcompanion.Views

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.provider.Settings
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.garvinix.hubcompanion.Client.ApiClient
import com.garvinix.hubcompanion.Models.Api.ApiModels.AuthLoginRequest
import com.garvinix.hubcompanion.Models.Api.ApiModels.AuthLoginResponse
import com.garvinix.hubcompanion.Models.HCparams
import com.garvinix.hubcompanion.R
import com.garvinix.hubcompanion.Service.AuthService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginScreen : AppCompatActivity() {

    private lateinit var authService: AuthService
    /**
     * The same preferences file that EventSelector reads the language from; here it receives the
     * login token.
     */
    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var loginButton: Button
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_screen)
        loginButton = findViewById<Button>(R.id.loginButton)
        sharedPreferences = getSharedPreferences("hubcompanion_ad", Context.MODE_PRIVATE);

        loginButton.setOnClickListener {
            loginOnClick()
        }
    }

    /**
     * No local check is made, so empty fields are sent as empty strings and left for the server to
     * reject.
     */
    fun loginOnClick() {
        val username: String = findViewById<EditText>(R.id.username).text.toString()
        val password: String =
            findViewById<EditText>(R.id.password).text.toString()
        // ANDROID_ID is sent with the credentials as deviceid.
        val deviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID)
        authService = ApiClient.client.create(AuthService::class.java)
        val call = authService.login(AuthLoginRequest(username = username, password = password, deviceid = deviceId))
        call.enqueue(object:Callback<AuthLoginResponse> {
            override fun onResponse(
                call: Call<AuthLoginResponse>,
                response: Response<AuthLoginResponse>
            ) {
                // Both a body and isSuccess are needed. An HTTP error, a missing body or isSuccess
                // false all end in the loginFailed toast.
                if (response.body() != null && response.body()!!.isSuccess) {
                    if (response.body()!!.isSuccess) {
                        val editor: SharedPreferences.Editor = sharedPreferences.edit()
                        editor.putString("token", response.body()!!.token)
                        editor.apply()
                        editor.commit()
                        // These static values outlive this activity, and EventSelector sends the
                        // user to PinLoginScreen when instance is null.
                        HCparams.entryUser = response.body()!!.userInfo.entryuser
                        HCparams.instance = response.body()!!.userInfo.HC_params
                        HCparams.isDriver = response.body()!!.userInfo.isDriver
                        val intent = Intent(this@LoginScreen, MenuActivity::class.java)
                        startActivity(intent)
                        // Finishing removes the login screen, so back from the menu does not
                        // return here.
                        finish()
                    } else {
                        Toast.makeText(
                            this@LoginScreen,
                            this@LoginScreen.getString(R.string.loginFailed), Toast.LENGTH_LONG
                        ).show()
                    }
                } else {
                    Toast.makeText(
                        this@LoginScreen,
                        this@LoginScreen.getString(R.string.loginFailed), Toast.LENGTH_LONG
                    ).show()
                }
            }

            override fun onFailure(call: Call<AuthLoginResponse>, t: Throwable) {
                // A network or conversion failure shows the throwable's message instead of the
                // loginFailed text.
                Toast.makeText(this@LoginScreen,t.message, Toast.LENGTH_LONG).show();
            }
        })
    }
}
