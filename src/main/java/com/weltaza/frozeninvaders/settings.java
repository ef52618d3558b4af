package com.weltaza.frozeninvaders;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * Turns sound, backdrop and auto on and off. Each box shows MyApp's flag when the screen opens
 * and sets it when toggled; the game saves the flags when it pauses. Back leaves the screen.
 */
public class settings extends Activity implements CompoundButton.OnCheckedChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        box(R.id.sound, MyApp.soundOn);
        box(R.id.back, MyApp.backOn);
        box(R.id.auto, MyApp.autoOn);
    }

    private void box(int id, boolean on) {
        CheckBox box = findViewById(id);
        box.setChecked(on);
        box.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton box, boolean on) {
        if (box.getId() == R.id.sound) {
            MyApp.soundOn = on;
        } else if (box.getId() == R.id.back) {
            MyApp.backOn = on;
        } else {
            MyApp.autoOn = on;
        }
    }
}
