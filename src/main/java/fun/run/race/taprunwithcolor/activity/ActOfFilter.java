/*
 * Shows a filter view for one filter type, which arrives in the intent's type extra. start builds
 * that intent, so callers never handle the extra's key. The toolbar back control only finishes the
 * activity.
 */
package fun.run.race.taprunwithcolor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import fun.run.race.R;
import fun.run.race.taprunwithcolor.customviews.UiFilter;

/**
 * Hosts the filter tabs (recent, popular, top colorists) of one filter type: 2 dailies, 3 debuts.
 */
public class ActOfFilter extends BaseActivity {

    /**
     * The type is passed through unchecked.
     */
    public static void start(Context context, int type) {
        context.startActivity(new Intent(context, ActOfFilter.class).putExtra("type", type));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold a UiFilter with id filter_view; it is initialised after
        // setContentView with the type extra, or 2 when the extra is absent.
        setContentView(R.layout.activity_filter);
        findViewById(R.id.toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((UiFilter) findViewById(R.id.filter_view)).initView(getIntent().getIntExtra("type", 2));
    }
}
