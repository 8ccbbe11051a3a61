/*
 * Email and password sign-in with Firebase Auth, then a lookup of the user's stored profile
 * through AppManagement. A found profile becomes the session and the screen closes. When none
 * exists, a profile is created from the typed name and the default picture, then given the style
 * chosen in the swatch row. styleIndex is the state shared by the swatch clicks and profile
 * creation.
 */
package fun.run.race.taprunwithcolor.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dravitix.UserProfile;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import fun.run.race.R;
import fun.run.race.taprunwithcolor.manager.AppManagement;
import fun.run.race.taprunwithcolor.manager.ColorGradient;

/**
 * Sign-in. A returning user gets the stored profile; a new one creates it with the name and the
 * style colour picked here, and the default picture.
 */
public class ActOfUserLogin extends AppCompatActivity {
    /**
     * Palette index of the chosen swatch; it is read only when a new profile is created.
     */
    private int styleIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);
        LinearLayout styles = findViewById(R.id.login_styles);
        // One swatch per palette entry, so child i of the row matches palette index i, which
        // selectStyle relies on.
        for (int i = 0; i < ColorGradient.paletteSize(); i++) {
            // Copied into a final local so the anonymous click listener can capture it.
            final int index = i;
            View swatch = getLayoutInflater().inflate(R.layout.row_login_style, styles, false);
            ColorGradient.fromPaletteIndex(i).applyBackground(swatch, 8);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectStyle(index);
                }
            });
            styles.addView(swatch);
        }
        // Marks the first swatch so the dimming matches styleIndex's starting value.
        selectStyle(0);
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    private void selectStyle(int index) {
        styleIndex = index;
        LinearLayout styles = findViewById(R.id.login_styles);
        // The chosen swatch is drawn fully opaque and the others at 40%.
        for (int i = 0; i < styles.getChildCount(); i++)
            styles.getChildAt(i).setAlpha(i == index ? 1f : 0.4f);
    }

    private String text(int id) {
        // Trimmed, so a name made only of spaces counts as empty in createProfile.
        return ((EditText) findViewById(id)).getText().toString().trim();
    }

    private void signIn() {
        // Returns without signing in when ensureNetwork reports false.
        if (!AppManagement.getInstance().ensureNetwork(this)) return;
        FirebaseAuth.getInstance().signInWithEmailAndPassword(text(R.id.login_email), text(R.id.login_password))
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Toast.makeText(ActOfUserLogin.this, R.string.comm_login_failed, Toast.LENGTH_SHORT).show();
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                    @Override
                    public void onSuccess(AuthResult result) {
                        // The Firebase uid is the key for both the profile lookup and the profile
                        // creation.
                        final String uid = result.getUser().getUid();
                        AppManagement.getInstance().fetchUser(uid, new AppManagement.UserResultCallback() {
                            @Override
                            public void onUserLoaded(String key, UserProfile user) {
                                // A null user means no stored profile for this uid, so one is
                                // created.
                                if (user != null) {
                                    AppManagement.getInstance().setUserSession(key, user);
                                    finish();
                                } else {
                                    createProfile(uid);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * The profile is created with the name, then given the style, as updateUser sends it.
     */
    private void createProfile(String uid) {
        String name = text(R.id.login_name);
        // Firebase sign-in has already succeeded here, but no session is set and the screen stays
        // open, so the user can type a name and sign in again.
        if (name.isEmpty()) {
            Toast.makeText(this, R.string.comm_login_name_needed, Toast.LENGTH_SHORT).show();
            return;
        }
        // Decoded once and used for both the first profile update and createNewUser.
        final Bitmap picture = BitmapFactory.decodeResource(getResources(), R.drawable.user_default_profile);
        AppManagement.getInstance().updateUserProfile(uid, name, picture, null, new AppManagement.ResultCallback() {
            @Override
            public void onResult(boolean success, Object result) {
                if (!success) {
                    Toast.makeText(ActOfUserLogin.this, R.string.comm_login_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The session is set just after this callback returns.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Null when no session was set; then only finish runs.
                        UserProfile user = AppManagement.getInstance().getCurrentUser();
                        if (user != null) {
                            user.setStyle(ColorGradient.fromPaletteIndex(styleIndex));
                            // Sends the style just set on the current profile.
                            AppManagement.getInstance().updateUser(null);
                            // The result of createNewUser is ignored, and the activity finishes
                            // without waiting for it.
                            AppManagement.getInstance().createNewUser(picture, new AppManagement.ResultCallback() {
                                @Override
                                public void onResult(boolean ok, Object data) {
                                }
                            });
                        }
                        finish();
                    }
                });
            }
        });
    }
}
