package fun.run.race.taprunwithcolor.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The activity base that the picture app's screens and views (UiFilter, UiMain) cast their context to.
 */
public class BaseActivity extends AppCompatActivity {
}
