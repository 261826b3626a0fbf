/*
 * An empty Activity subclass with no layout, fields or overridden methods.
 */
package com.dramelix.ui;

import android.app.Activity;

public class MockupSmsActivity extends Activity {

}
