/*
 * Checks that SaveData reads a key never saved as "0", returns a saved value, and reads "0" again
 * after clearData.
 */
package com.lorrovio.bac;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SaveDataTest {
    @Test
    public void readsBackSavedValuesAndZeroForMissingOrCleared() {
        Context c = RuntimeEnvironment.getApplication();
        // Other tests compare against this "0" to show that a key was not saved.
        assertEquals("0", SaveData.getData("ipadd", c));
        SaveData.saveData("ipadd", "http://127.0.0.1", c);
        assertEquals("http://127.0.0.1", SaveData.getData("ipadd", c));
        SaveData.clearData(c);
        assertEquals("0", SaveData.getData("ipadd", c));
    }
}
