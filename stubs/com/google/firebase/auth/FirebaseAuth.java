// Stand-in for Firebase Auth (a sign-in service, not served): a plain e-mail sign-in with no
// accounts or passwords behind it. It signs in the user who signs in, with a uid made from the
// e-mail address, and tells the auth-state listeners.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Locale;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private final ArrayList<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void addAuthStateListener(AuthStateListener listener) {
        if (listeners.contains(listener)) return;
        listeners.add(listener);
        listener.onAuthStateChanged(this);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String uid = email == null ? "" : email.trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "_");
        if (uid.isEmpty() || password == null || password.isEmpty())
            return Tasks.forException(new IllegalArgumentException("E-mail and password are required"));
        setUser(new FirebaseUser(uid));
        return Tasks.forResult(new AuthResult(currentUser));
    }

    public void signOut() {
        setUser(null);
    }

    private void setUser(FirebaseUser user) {
        currentUser = user;
        for (AuthStateListener listener : new ArrayList<>(listeners))
            listener.onAuthStateChanged(this);
    }
}
