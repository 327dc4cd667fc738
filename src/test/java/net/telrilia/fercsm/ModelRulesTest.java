package net.telrilia.fercsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import net.telrilia.fercsm.layer.MeasuringTool;
import net.telrilia.fercsm.model.Bean;
import net.telrilia.fercsm.model.Convert;
import net.telrilia.fercsm.model.MapOp;
import net.telrilia.fercsm.model.Setting;
import org.junit.Test;

public class ModelRulesTest extends AppRun {
	private static Bean.ServerFile file(String path, String date, boolean necessary) {
		// The path is given as both the first and the third constructor argument.
		Bean.ServerFile f = new Bean.ServerFile(path, date, path, null);
		f.setNecessity(necessary);
		return f;
	}

	private static List<Bean.ServerFile> toDownload(boolean maps, List<Bean.ServerFile> client, List<Bean.ServerFile> server) {
		Setting.City c = new Setting.City("331081", "温岭市", 0, 0, 0, 0, null);
		// The client list is handed over as a fresh ArrayList copy.
		return new Bean.CSFile(maps, c, new ArrayList<>(client), server).getDownloadFiles();
	}

	@Test
	public void csFileDownloadsWhatIsMissingOrChanged() {
		Bean.ServerFile fields = file("fields.geodatabase", "2026-11-01", true), img = file("IMG.tpk", "2026-11-01", false);
		List<Bean.ServerFile> server = Arrays.asList(fields, img);
		// Cases, in order: no local files with maps takes both files; without maps it takes only
		// the necessary one; with fields.geodatabase already local at the server's date it takes
		// only IMG.tpk; a local copy with an older date is fetched again.
		assertEquals(server, toDownload(true, Collections.emptyList(), server));
		assertEquals(Collections.singletonList(fields), toDownload(false, Collections.emptyList(), server));
		assertEquals(Collections.singletonList(img), toDownload(true, Collections.singletonList(fields), server));
		assertEquals(Collections.singletonList(fields), toDownload(false, Collections.singletonList(file("fields.geodatabase", "2026-10-01", true)), server));
		Bean.CSFile none = new Bean.CSFile(false, new Setting.City("331081", "温岭市", 0, 0, 0, 0, null), new ArrayList<>(), Collections.emptyList());
		// An empty server list means not found and nothing to download.
		assertTrue(none.isNotFound());
		assertFalse(none.isNeedToDownload());
	}

	@Test
	public void initQFieldsMapByNameAndZoneById() throws Exception {
		Setting.City c = new Setting.City("331081", "温岭市", 0, 0, 0, 0, null);
		c.getCityDir().mkdirs();
		Files.copy(new File(COUNTY, "InitQFields.xml").toPath(), c.getInitQFieldsFile().toPath());
		// One map holds each entry under both its display name and its field id, so 施肥分区 and
		// FdFerZone find the same field.
		Map<String, Bean.InitQField> map = Bean.INSTANCE.mapOfInitQField(c);
		assertEquals(-1, map.get("施肥分区").getFeildFloat());
		assertEquals("施肥分区", map.get("FdFerZone").getFieldName());
		assertEquals("有机质(g/kg)", map.get("有机质").getFieldShow());
		assertEquals(2, map.get("全氮").getFeildFloat());
	}

	@Test
	public void gcjIsTurnedBackToWgs84WithinAMetre() {
		Convert.LatLon wgs = Convert.INSTANCE.gcj_wgs(new Convert.LatLon(31.17530398364597, 121.531541859215));
		// The result must agree to 1e-5°, roughly a metre.
		assertEquals(31.1774276, wgs.getLat(), 1e-5);
		assertEquals(121.5272106, wgs.getLng(), 1e-5);
	}

	@Test
	public void fixesBelowOneDegreeAreDropped() throws Exception {
		launch();
		// A fix with latitude or longitude below one degree adds no marker. A valid fix afterwards
		// adds one.
		MapToolsTest.fix(0.5, 121.38);
		MapToolsTest.fix(28.37, 0.5);
		assertEquals(0, MapOp.INSTANCE.getGpsLyr().getGraphicIDs().length);
		MapToolsTest.fix(28.37, 121.38);
		assertEquals(1, MapOp.INSTANCE.getGpsLyr().getGraphicIDs().length);
	}

	private static Point at(double lon, double lat) {
		return (Point) GeometryEngine.project(new Point(lon, lat), SpatialReference.create(4326), SpatialReference.create(102100));
	}

	/** 0.01° north then 0.01° east of (121°E, 28°N): 1111.95 m + 981.70 m; the triangle 545 828 m² = 818.7 亩. */
	@Test
	public void measuresGeodesicLengthAndAreaInMu() throws Exception {
		launch();
		MeasuringTool.init(map());
		MeasuringTool.drawPoint(at(121.0, 28.0));
		MeasuringTool.drawPoint(at(121.0, 28.01));
		MeasuringTool.drawPoint(at(121.01, 28.01));
		idle();
		// 1111.95 + 981.70 = 2093.65, shown to one decimal as 2093.7.
		assertEquals("2093.7 米", ((TextView) popup()).getText().toString());
		MeasuringTool.complete();
		idle();
		// 545 828 m² ÷ 666.67 m² per mu ≈ 818.7.
		assertEquals("818.7 亩", ((TextView) popup()).getText().toString());
		MeasuringTool.destory();
	}
}
