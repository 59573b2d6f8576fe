/*
 * Base activity that applies the theme from ThemeManager before super.onCreate, so every subclass
 * builds its views with that theme.
 */
package net.meldelio.library.gui;

import android.app.Activity;
import android.os.Bundle;

import net.meldelio.library.classes.ThemeManager;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeManager.setTheme(this);
        super.onCreate(savedInstanceState);
    }

}
