/*
 * Shows the lock screen layout and connects two callbacks. When the MiLockView reports finished
 * input, every recorded motion sample's coordinates and event code go to the debug log; the
 * pattern cells are ignored. The reset button tells the same view to clear itself.
 */
package com.meltenex.view.neurolock;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.dalrotia.mydevicelock.R;

import java.util.List;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";

    private MiLockView lockView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The cast throws ClassCastException if the layout's lockView is not a MiLockView.
        lockView = (MiLockView) findViewById(R.id.lockView);
        // The listener is attached only after the view has been found, so input finished before
        // onCreate returns is not logged.
        lockView.setListener(new MiLockView.MiLockListener() {
            @Override
            public void onInputComplete(List<MiLockView.MotionData> data,
                                        List<MiLockView.Cell> pattern) {
                for (MiLockView.MotionData d : data) {
                    Log.d(TAG, String.format("x = %f y = %f evt = %d", d.mX, d.mY, d.mEvent));
                }
            }
        });
        Button resetButton = (Button) findViewById(R.id.resetButton);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lockView.reset();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

}
