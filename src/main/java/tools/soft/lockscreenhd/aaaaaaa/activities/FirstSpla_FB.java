/*
 * Shows the splash layout for three seconds, then opens SplashActivity with fromSplash=true and
 * finishes itself so it does not stay on the back stack.
 */
package tools.soft.lockscreenhd.aaaaaaa.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import tools.soft.lockscreenhd.R;

public class FirstSpla_FB extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spash_screen);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(FirstSpla_FB.this, SplashActivity.class);
                intent.putExtra("fromSplash",true);
                startActivity(intent);
                finish();
            }
        }, 3000);
    }
}
