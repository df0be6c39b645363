package kandy.android.bodyweightlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackUpTest {

    private BackUp backUp;

    @Before
    public void setUp() {
        TestData.reset();
    }

    @Test
    public void opensAndListsStorage() {
        backUp = Robolectric.buildActivity(BackUp.class).setup().get();
        Spinner storage = backUp.findViewById(R.id.selectstorage);
        assertEquals("SD card not found", storage.getSelectedItem());
        assertFalse(storage.isEnabled());
        assertFalse(backUp.findViewById(R.id.importButton).isEnabled());
    }
}
