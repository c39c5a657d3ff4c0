package com.valvifen.gis;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.esri.android.map.MapView;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void builds() {
		assertNotNull(new MapManager(RuntimeEnvironment.getApplication(), new MapView(RuntimeEnvironment.getApplication())).getLayer());
	}
}
