/*
 * Uses the same layout as the first start screen with the privacy-policy row hidden. Start opens
 * HomeActivity on top without finishing, so going back from the settings returns here. Back never
 * closes this screen by itself: it always goes through ExitActivity, and onActivityResult finishes
 * only on an explicit isExit of true.
 */
package tools.soft.lockscreenhd.aaaaaaa.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import tools.soft.lockscreenhd.HomeActivity;
import tools.soft.lockscreenhd.R;

/**
 * Second start screen, opened by SplashActivity's Start: its Start opens the settings
 * (HomeActivity), and back asks ExitActivity whether to leave. A confirmed exit ("isExit") returns
 * RESULT_OK, which closes SplashActivity as well.
 */
public class SplashActivity2 extends AppCompatActivity implements View.OnClickListener {

    /**
     * Ties ExitActivity's result to this screen in onActivityResult.
     */
    private static final int REQUEST_EXIT = 1020;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        findViewById(R.id.llStart).setOnClickListener(this);
        findViewById(R.id.llPrivacyPolicy).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Only llStart has this listener, so the switch has one case.
        switch (v.getId()) {
            case R.id.llStart:
                startActivity(new Intent(SplashActivity2.this, HomeActivity.class));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back alone never finishes this activity.
        startActivityForResult(new Intent(SplashActivity2.this, ExitActivity.class), REQUEST_EXIT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No gives RESULT_OK without data: this screen stays.
        if (requestCode == REQUEST_EXIT && resultCode == RESULT_OK && data != null
                && data.getBooleanExtra("isExit", false)) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
