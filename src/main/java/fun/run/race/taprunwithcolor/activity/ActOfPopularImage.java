package fun.run.race.taprunwithcolor.activity;

import android.os.Bundle;

import fun.run.race.R;

/**
 * The popular pictures: the "popular" picture feed in the same grid as a home category page.
 */
public class ActOfPopularImage extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popular_image);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.popular_content, ActOfMain.CategoryFragment.newInstance("popular"))
                    .commit();
        }
    }

    public void onBackImage(android.view.View view) {
        finish();
    }
}
