package com.evrovan.valdatra.framework.telephony;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.download.UpdateRecord;
import com.evrovan.valdatra.framework.refresh.record.RecordCache;
import com.evrovan.valdatra.framework.refresh.record.SmsRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * Job 36's data: the yellow-page directory that the Application registers takes a downloaded
 * directory (moved into place) and lists it at the next look-up.
 */
@RunWith(RobolectricTestRunner.class)
public class YellowPagesDownloadTest {

	@Test
	public void aDownloadedDirectoryIsMovedIntoPlaceAndListed() throws Exception {
		DrawableCache directory = ServiceLocator.getInstance().getService(DrawableCache.class);
		assertNull(directory.getItemsFor("快递"));

		File download = new File(ServiceLocator.getInstance().getCacheDir(), "yn_nums_data");
		FileOutputStream out = new FileOutputStream(download);
		out.write("EMS\t11183\t快递\tNULL\tNULL\tNULL\tofficial\tNULL\n".getBytes("UTF-8"));
		out.close();
		RecordCache updater = (RecordCache) directory;
		UpdateRecord task = new UpdateRecord(updater.getRecord(), new SmsRecord("yn_nums", "2", new Date()),
				download.getPath(), null);
		assertEquals(true, updater.apply(task));
		task.execute();

		assertFalse(download.exists());
		assertEquals("EMS", directory.getItemsFor("快递").get(0).label);
		assertEquals("2", updater.getRecord().getAmount());
	}
}
