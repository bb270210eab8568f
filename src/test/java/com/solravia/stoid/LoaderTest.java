/*
 * Robolectric tests of the Loader file picker. open() starts a Loader on the test's temporary
 * folder with a title and a file type, and listed() reads back what its ListView shows. The tests
 * build folders and files, then check which names each type lists, browsing into a folder and
 * back, and what choosing a TOS leaves behind.
 */
package com.solravia.stoid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoaderTest extends AppTest {

    private Loader open(String type) {
        Intent intent = new Intent().putExtra("Title", "Pick").putExtra("Type", type)
                .putExtra("DefaultDirectory", folder.getRoot().getPath());
        // setup() runs the activity through create, start and resume, so the list is already
        // filled when this returns.
        return Robolectric.buildActivity(Loader.class, intent).setup().get();
    }

    private static List<Object> listed(Loader loader) {
        ListView list = loader.getListView();
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(list.getItemAtPosition(i));
        }
        return names;
    }

    @Test
    public void listsFoldersThenFilesOfTheTypeBrowsesAndReturnsTheTos() throws Exception {
        new File(folder.getRoot(), ".hidden").mkdir();
        new File(folder.getRoot(), "~backup").mkdir();
        file("games/b.msa", 0);
        file("a.st", 0);
        file("notes.txt", 0);
        file("tos.rom", 0x60);
        File tos = tos();
        Loader loader = open("Tos");
        // Hidden and ~backup folders, notes.txt, a.st and the games folder's disk all stay out of
        // the Tos listing; ".." comes first and folders come before files. tos.img comes from
        // tos(), since clicking it returns that file's path.
        assertEquals(List.of("..", "games", "tos.img", "tos.rom"), listed(loader));

        click(loader, "games");
        // games only holds b.msa, which the Tos type hides, so just ".." is left.
        assertEquals(List.of(".."), listed(loader));
        click(loader, "..");
        click(loader, "tos.img");
        assertEquals(777, shadowOf(loader).getResultCode());
        assertEquals(tos.getPath(), SToid.tosPath);
        assertEquals(tos.getPath(), SToid.selectedPath);
    }

    @Test
    public void diskTypesListOnlyDiskImages() throws Exception {
        file("a.st", 0);
        file("b.MSA", 0);
        file("c.stt", 0);
        file("d.zip", 0);
        file("tos.rom", 0x60);
        // b.MSA is listed, so extensions match in either case, and .zip and .stt count as disk
        // images while tos.rom does not.
        assertEquals(List.of("..", "a.st", "b.MSA", "c.stt", "d.zip"), listed(open("Disk")));
    }
}
