package com.priveria.allbackup.restore;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v4.provider.DocumentFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackupUtilsTest {

    @Test
    public void escapeXmlWritesEntities() {
        assertEquals("a&lt;b&gt; &amp; &apos;c&quot;", BackupUtils.escapeXml("a<b> & 'c\"\u0001"));
    }

    @Test
    public void backupFilesKeepTheirNameAndAreReused() {
        Context ctx = RuntimeEnvironment.getApplication();
        BackupUtils.storageVolumes = null;
        DocumentFile vcf = BackupUtils.createBackupFile(ctx, "contacts_1.vcf", 1);
        assertEquals("contacts_1.vcf", vcf.getName());
        assertEquals("calllogs_1.xml", BackupUtils.createBackupFile(ctx, "calllogs_1.xml", 2).getName());
        assertEquals(vcf.getUri(), BackupUtils.createBackupFile(ctx, "contacts_1.vcf", 1).getUri());
        assertEquals(1, BackupUtils.getCategoryFolder(ctx, 1).listFiles().length);
    }
}
