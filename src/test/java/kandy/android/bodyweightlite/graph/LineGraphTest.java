package kandy.android.bodyweightlite.graph;

import static kandy.android.bodyweightlite.TestData.day;
import static kandy.android.bodyweightlite.TestData.insert;
import static kandy.android.bodyweightlite.TestData.row;
import static kandy.android.bodyweightlite.TestData.writePrivate;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import kandy.android.bodyweightlite.R;
import kandy.android.bodyweightlite.TestData;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LineGraphTest {

    private LineGraph graph;

    @Before
    public void setUp() {
        TestData.reset();
    }

    private Bitmap bitmap(int id) {
        return ((BitmapDrawable) ((ImageView) graph.findViewById(id)).getDrawable()).getBitmap();
    }

    @Test
    public void opensWithBitmaps() throws Exception {
        writePrivate("set.txt", "#1,0\n#2,0\n#3,0\n#5,9\n");
        insert(row(day(0), 1, 60.0, 60.4, ""));
        graph = Robolectric.buildActivity(LineGraph.class).setup().get();
        assertEquals(60, bitmap(R.id.image_1).getWidth());
        assertEquals(510, bitmap(R.id.image_1).getHeight());
        assertEquals(40 * 2 * 40, bitmap(R.id.image_2).getWidth());
    }
}
