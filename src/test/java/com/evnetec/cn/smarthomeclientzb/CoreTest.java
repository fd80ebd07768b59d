/*
 * Checks the core encoding and decoding against hand-built data: a request built by clsDataManager
 * and read back from clsGlobal.lnkSend, a reply stream parsed by clsGlobal.ParsingPacketData into
 * nested tables, merging and lookup by primary key in clsDataTable, and Kamus translation by
 * language. The request test needs InitPacketStructure called first so the field widths are known.
 */
package com.evnetec.cn.smarthomeclientzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of the core that every job rests on: request layout, reply layout, keys, dictionaries. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

	@Test
	public void requestTakesTheWidthsOfItsPacketStructureAndLoops() {
		// Loads the width strings, and lnkSend is cleared so pollLast takes the packet built here.
		act_main.InitPacketStructure();
		clsGlobal.lnkSend.clear();
		// 2033: "128:24:24:24:24:24", a mode name then a loop of user ids
		clsDataManager dm = new clsDataManager((short) 2033);
		Vector<Object[]> vecUser = new Vector<Object[]>();
		vecUser.add(new Object[] { "john" });
		vecUser.add(new Object[] { "mary" });
		dm.Set(new Object[] { new Object[] { "Normal", vecUser } });
		ByteBuffer bb = ByteBuffer.wrap(clsGlobal.lnkSend.pollLast());
		// Byte 4 holds 6 and the request number 2033 sits at offset 6, followed by a text key
		// registered in dm.mapKeys and then dm.iWindId.
		assertEquals(6, bb.get(4));
		bb.position(6);
		assertEquals(2033, bb.getShort());
		String szKey = clsMsgComp.ReadText(bb);
		assertEquals(true, dm.mapKeys.containsKey(szKey));
		assertEquals(dm.iWindId, bb.getInt());
		assertEquals('T', bb.get());
		// A 'T' field carries its width as a short, then that many bytes: the mode name takes 128.
		assertEquals(128, bb.getShort());
		bb.position(bb.position() + 128);
		// 'V' opens the loop with a count of 2 users, then a short 1, then the first user id as a
		// 24-wide text.
		assertEquals('V', bb.get());
		assertEquals(2, bb.getInt());
		assertEquals(1, bb.getShort());
		assertEquals('T', bb.get());
		assertEquals(24, bb.getShort());
		dm.Destroy();
	}

	@Test
	public void replyParsesBackIntoNestedTablesFoundByKey() throws Exception {
		clsDataTable dtRoom = new clsDataTable();
		dtRoom.AddColumns("RoomId");
		dtRoom.AddColumns("Devices");
		dtRoom.SetPrimaryKey("RoomId");
		clsDataTable dtDevice = new clsDataTable();
		dtDevice.AddColumns("DeviceId");
		dtDevice.AddColumns("DeviceName");
		dtDevice.SetPrimaryKey("DeviceId");
		clsDataTable.DataRow dr = dtDevice.NewRow();
		dr.SetData("DeviceId", 7);
		dr.SetData("DeviceName", "Lamp");
		dtDevice.AddRows(dr);
		dr = dtRoom.NewRow();
		dr.SetData("RoomId", 1);
		dr.SetData("Devices", dtDevice);
		dtRoom.AddRows(dr);

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bos);
		out.writeShort(2001);
		clsMsgComp.WriteText(out, "2001_5");
		out.writeInt(20001);
		out.writeInt(3);
		clsMsgComp.WriteTable(out, dtRoom);
		// The table written last comes back at obj[1], while the two ints land at obj[2] and
		// obj[3].
		Object[] obj = clsGlobal.ParsingPacketData(bos.toByteArray(), 2, (byte) 6, (short) 2001);

		assertEquals("2001_5", obj[0]);
		assertEquals(20001, obj[2]);
		assertEquals(3, obj[3]);
		clsDataTable dtNested = (clsDataTable) ((clsDataTable) obj[1]).Find(1).GetData("Devices");
		assertEquals("Lamp", dtNested.Find(7).GetData("DeviceName"));
		// Four bytes are too few to parse, which gives null.
		assertNull(clsGlobal.ParsingPacketData(new byte[] { 0, 0, 0, 9 }, 2, (byte) 6, (short) 2001));
	}

	@Test
	public void copyToReplacesRowsOfTheSameKeyAndFindKeepsTypes() {
		clsDataTable dtTarget = clsGlobal.CreateSpecificDataSchema(998);
		clsDataTable dtSource = clsGlobal.CreateSpecificDataSchema(998);
		for (int i = 1; i <= 2; i++) {
			clsDataTable.DataRow dr = dtTarget.NewRow();
			dr.SetData("DeviceId", i);
			dr.SetData("DeviceName", "old" + i);
			dtTarget.AddRows(dr);
		}
		clsDataTable.DataRow dr = dtSource.NewRow();
		dr.SetData("DeviceId", 2L);
		dr.SetData("DeviceName", "new2");
		dtSource.AddRows(dr);
		// The source key is 2L, yet it replaces the target row keyed 2: the count stays 2 and the
		// row keeps position 1.
		dtSource.CopyTo(dtTarget);

		assertEquals(2, dtTarget.Count());
		assertEquals("new2", dtTarget.Find(2).GetData("DeviceName"));
		assertEquals(1, dtTarget.GetPos(2));
		// A String key does not match the numeric key.
		assertNull(dtTarget.Find("2"));
		dtTarget.Remove(1);
		// Removing key 1 moves key 2 from position 1 to position 0.
		assertEquals(0, dtTarget.GetPos(2));
	}

	@Test
	public void kamusTakesTheChosenLanguageElseTheKey() {
		// SetLanguage and Kamus need the shared preferences set first.
		clsGlobal.pref = RuntimeEnvironment.getApplication().getSharedPreferences("TrusIdSmartHomeClient", 0);
		clsGlobal.SetLanguage("zh_TW");
		assertEquals("\u6b61\u8fce", clsGlobal.Kamus("Welcome"));
		// a key that no dictionary holds (clsMgrDevice_s names it) shows as itself
		assertEquals("ZMDoorMagnetic", clsGlobal.Kamus("ZMDoorMagnetic"));
		clsGlobal.SetLanguage("en");
		// Back in English the key's own English text is returned.
		assertEquals("Welcome", clsGlobal.Kamus("Welcome"));
	}
}
