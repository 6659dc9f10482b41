/*
 * Exercises the world editor against a world copied onto external storage. Each test launches the
 * app, adds the world list fragment and taps w1, then drives the editor's position fields, build
 * and recovery. A build reads the plan that planFrom places in Downloads, backs the world up under
 * games/com.mojang/backup/w1, writes blocks into the world's LevelDB and shows a result dialog.
 * Tests then read chunk 1, 1 straight from the database to check the blocks. writeLevel writes
 * level.dat files with a chosen position and dimension, so backups and failure cases can be set up
 * without the game.
 */
package com.dradevik.minebuilderformcpe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dradevik.minebuilderformcpe.fragments.MapSelectionFragment;
import com.dradevik.minebuilderformcpe.utils.AppUtils;

import org.cloudburstmc.nbt.NBTInputStream;
import org.cloudburstmc.nbt.NBTOutputStream;
import org.cloudburstmc.nbt.NbtMap;
import org.cloudburstmc.nbt.NbtType;
import org.cloudburstmc.nbt.NbtUtils;
import org.iq80.leveldb.DB;
import org.iq80.leveldb.Options;
import org.iq80.leveldb.impl.Iq80DBFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import appserver.AppServer;

/**
 * The world editor, reached as a user does: catalog, world list, tap the world.
 */
@RunWith(RobolectricTestRunner.class)
public class WorldBuildTest {

    private AppServer server;
    private File world;
    private File backups;
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        // The counter is static on CategoryActivity, so it is set back to zero before each test
        // launches the app.
        CategoryActivity.counter = 0;
        server = Host.startServer(10);
        Host.online(true);
        // w1 is the only world copied, so openEditor's row 0 is this world.
        world = Host.copyWorld("w1");
        // Backups of w1 go here; waitBackup expects exactly one folder in it.
        backups = new File(Environment.getExternalStorageDirectory(), "games/com.mojang/backup/w1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void editorShowsThePlayersPositionAndTheBoxLocksTheFields() throws Exception {
        // The sample world's player stands at 8, 64, 8; the fields start disabled, and the
        // building checkbox unlocks them.
        openEditor();
        assertEquals("8 64 8", position());
        EditText x = activity.findViewById(R.id.editX), y = activity.findViewById(R.id.editY), z = activity.findViewById(R.id.editZ);
        assertFalse(x.isEnabled() || y.isEnabled() || z.isEnabled());

        activity.findViewById(R.id.cbBuilding).performClick();
        assertTrue(x.isEnabled() && y.isEnabled() && z.isEnabled());
    }

    @Test
    public void unreadableLevelDatShowsTheErrorToast() throws Exception {
        // A short level.dat that the loader cannot read makes the editor show its error toast.
        Files.write(new File(world, "level.dat").toPath(), new byte[]{5, 0, 0, 0, 9, 0, 0, 0, 10});
        openEditor();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error loading level data"));
    }

    @Test
    public void buildBacksUpTheWorldAndWritesTheSchematicTenBlocksOff() throws Exception {
        Host.installGame(false);
        byte[] blocks = planFrom("the-colosseum");
        // The plan is 5 by 5 and indexed (y*5 + z)*5 + x; (0*5+2)*5+2 = 12 is x 2, y 0, z 2, whose
        // block id is 155.
        assertEquals(155, blocks[(0 * 5 + 2) * 5 + 2] & 0xFF);
        openEditor();

        Dialog result = build();
        assertEquals("Build successful !!!", text(result, R.id.textViewTitle));
        // The build made one backup, named by date and time joined with underscores, holding the
        // database and level.dat.
        File backup = waitBackup();
        assertTrue(backup.getName().matches("\\d{4}(_\\d\\d){5}_backup"));
        assertTrue(new File(backup, "db/CURRENT").isFile() && new File(backup, "level.dat").isFile());
        Chunk chunk = chunk11();
        byte[] read = new byte[blocks.length];
        // Rebuilds the plan's array from the chunk in the same index order: i % 5 is x, i / 25 is
        // y, i / 5 % 5 is z.
        for (int i = 0; i < read.length; i++) {
            // the player stands at 8, 64, 8: the corner is 18, 64, 18, in chunk 1, 1 at 2, 64, 2
            read[i] = (byte) chunk.getBlockId(2 + i % 5, 64 + i / 25, 2 + i / 5 % 5);
        }
        assertArrayEquals(blocks, read);

        // OK on the result dialog starts the game, which is installed in this test.
        result.findViewById(R.id.btnOK).performClick();
        assertEquals(Host.GAME, shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void yOutsideZeroTo128IsRefused() throws Exception {
        openEditor();
        activity.findViewById(R.id.cbBuilding).performClick();
        ((EditText) activity.findViewById(R.id.editY)).setText("129");
        activity.findViewById(R.id.lnBuil).performClick();
        assertEquals("You are only allowed to build with Y position from 0 to 128 !!", ShadowToast.getTextOfLatestToast());
        // waitBackup still requires exactly one backup folder, even though the build was refused.
        waitBackup();
    }

    @Test
    public void outsideTheOverworldNothingIsWritten() throws Exception {
        planFrom("the-colosseum");
        // Dimension 1 is not the Overworld for the editor, so the build fails; the position stays
        // 8.5, 64.6, 8.5.
        writeLevel(new File(world, "level.dat"), 8.5f, 64.6f, 8.5f, 1);
        openEditor();
        failedBuild();
        assertEquals("Current location can not be built. Please return to Overworld and try again !!", ShadowToast.getTextOfLatestToast());
        waitBackup();
        // After a build, local 4, 64, 4 of chunk 1, 1 holds 155 (plan x 2, z 2 from the corner at
        // 2, 64, 2); here it must still be 0.
        assertEquals(0, chunk11().getBlockId(4, 64, 4));
    }

    @Test
    public void afterAFailedBuildTheCorrectedOneStillWrites() throws Exception {
        planFrom("the-colosseum");
        openEditor();
        activity.findViewById(R.id.cbBuilding).performClick();
        ((EditText) activity.findViewById(R.id.editX)).setText("x");
        failedBuild();
        assertEquals("Current location can not be built !!", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.editX)).setText("8");
        assertEquals("Build successful !!!", text(build(), R.id.textViewTitle));
        assertEquals(155, chunk11().getBlockId(4, 64, 4));
    }

    @Test
    public void recoveryListsTheBackupsDeletesOneAndRestoresAnother() throws Exception {
        // Two backups named for two dates; only the first gets a new position, 20.5, 70.2, -3.7,
        // in dimension 0.
        AppUtils.copyFiles(new File("stubs/world"), new File(backups, "2020_01_01_10_00_00_backup"));
        AppUtils.copyFiles(new File("stubs/world"), new File(backups, "2020_01_02_10_00_00_backup"));
        writeLevel(new File(backups, "2020_01_01_10_00_00_backup/level.dat"), 20.5f, 70.2f, -3.7f, 0);
        openEditor();

        ListView list = recovery();
        assertEquals(2, list.getChildCount());
        // Row 1 is the second backup: deleting it removes its folder and its row, leaving the
        // first backup at row 0.
        list.getChildAt(1).findViewById(R.id.imgDelete).performClick();
        idle();
        assertFalse(new File(backups, "2020_01_02_10_00_00_backup").exists());
        assertEquals(1, list.getChildCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        assertEquals("Recovery successful !!!", text(ShadowDialog.getLatestDialog(), R.id.textViewTitle));
        // The restored level.dat sets the fields, with each coordinate cut toward zero: 20.5 shows
        // as 20, 70.2 as 70 and -3.7 as -3.
        assertEquals("20 70 -3", position());
    }

    @Test
    public void restoringTheBackupABuildMadeUndoesTheBuild() throws Exception {
        planFrom("the-colosseum");
        openEditor();
        Dialog result = build();
        waitBackup();
        result.findViewById(R.id.btnCancel).performClick();
        // Cancel on the result dialog goes back to the catalog activity.
        assertEquals(CategoryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // read from a copy: the world's database stays as the build left it
        File copy = Files.createTempDirectory("db").toFile();
        AppUtils.copyFiles(new File(world, "db"), copy);
        assertEquals(155, chunk11(copy).getBlockId(4, 64, 4));

        ListView list = recovery();
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        // The backup was taken before the build wrote, so restoring it sets the block back to 0.
        assertEquals(0, chunk11().getBlockId(4, 64, 4));
        // the game is not installed: OK only closes the dialog
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void recoveryWithoutBackupShowsTheToast() throws Exception {
        openEditor();
        activity.findViewById(R.id.lnRecovery).performClick();
        assertEquals("No backup found, please create a backup !!!", ShadowToast.getTextOfLatestToast());
    }

    private Dialog build() throws Exception {
        activity.findViewById(R.id.lnBuil).performClick();
        // Polls until the latest dialog has a textViewTitle; only the result dialog has one, so
        // the spinner shown first is passed over.
        return Host.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.findViewById(R.id.textViewTitle) != null ? dialog : null;
        });
    }

    /**
     * Taps build and waits for the spinner to close; a failed build shows no result dialog.
     */
    private void failedBuild() throws Exception {
        activity.findViewById(R.id.lnBuil).performClick();
        // The spinner is the dialog shown at once by the tap; if it is still the latest after it
        // closes, no result dialog followed.
        Dialog spinner = ShadowDialog.getLatestDialog();
        Host.waitFor(() -> !spinner.isShowing());
        assertSame(spinner, ShadowDialog.getLatestDialog());
    }

    private ListView recovery() {
        activity.findViewById(R.id.lnRecovery).performClick();
        idle();
        // The recovery dialog's list has one row per backup folder.
        return ShadowDialog.getLatestDialog().findViewById(R.id.lvRecovery);
    }

    /**
     * Puts a catalog schematic where the download leaves it and returns its block ids.
     */
    private static byte[] planFrom(String name) throws Exception {
        File schematic = new File("stubs/files/schematics/" + name + ".schematic");
        // A download saves the plan as plan.schematic in Downloads, and the editor reads it from
        // there.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        AppUtils.copyFiles(schematic, new File(downloads, "plan.schematic"));
        // Schematics are gzip-compressed NBT; Blocks holds one byte id per block, in the order the
        // build test unpacks.
        try (NBTInputStream in = NbtUtils.createGZIPReader(new FileInputStream(schematic))) {
            return ((NbtMap) in.readTag()).getByteArray("Blocks");
        }
    }

    private Chunk chunk11() throws Exception {
        return chunk11(new File(world, "db"));
    }

    private static Chunk chunk11(File dbFolder) throws Exception {
        Chunk chunk = new Chunk(1, 1);
        // Opens the world's LevelDB directly; try-with-resources closes it, so the app or a later
        // read can open it again.
        try (DB db = Iq80DBFactory.factory.open(dbFolder, new Options())) {
            chunk.loadFromBytes(db.get(new byte[]{1, 0, 0, 0, 1, 0, 0, 0, 0x30}));
        }
        return chunk;
    }

    private String position() {
        return text(activity, R.id.editX) + " " + text(activity, R.id.editY) + " " + text(activity, R.id.editZ);
    }

    private static String text(Object window, int id) {
        // Accepts either a dialog or an activity, so the result dialogs and the editor fields
        // share one helper.
        TextView view = window instanceof Dialog ? ((Dialog) window).findViewById(id) : ((Activity) window).findViewById(id);
        return view.getText().toString();
    }

    private void openEditor() throws Exception {
        activity = (FragmentActivity) Host.launch();
        // Adds the world list on top of the catalog, as a finished download would, without
        // downloading anything.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.frame_container, new MapSelectionFragment()).commit();
        idle();
        ListView worlds = activity.findViewById(R.id.lvMap);
        worlds.performItemClick(worlds.getChildAt(0), 0, 0);
        idle();
    }

    private File waitBackup() throws Exception {
        return Host.waitFor(() -> {
            // listFiles is null until the folder exists; requiring levelname.txt inside waits
            // until the copy holds that file too.
            File[] made = backups.listFiles();
            return made != null && made.length == 1 && new File(made[0], "levelname.txt").isFile() ? made[0] : null;
        });
    }

    private static void idle() {
        // Runs only the tasks already due, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void writeLevel(File levelDat, float x, float y, float z, int dimension) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (NBTOutputStream out = NbtUtils.createWriterLE(body)) {
            // Writes only a Player compound with Pos and DimensionId, which is all the editor's
            // position and dimension checks read here.
            out.writeTag(NbtMap.builder().putCompound("Player", NbtMap.builder()
                    .putList("Pos", NbtType.FLOAT, x, y, z).putInt("DimensionId", dimension).build()).build());
        }
        // The file is a little-endian int 5, then the body's length, then the little-endian NBT
        // body.
        ByteBuffer file = ByteBuffer.allocate(8 + body.size()).order(ByteOrder.LITTLE_ENDIAN);
        file.putInt(5).putInt(body.size()).put(body.toByteArray());
        Files.write(levelDat.toPath(), file.array());
    }
}
