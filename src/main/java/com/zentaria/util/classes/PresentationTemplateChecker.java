/*
 * Decides from a file's first four bytes whether it can be a presentation template, and throws
 * FlException when not; returning normally means the check passed. A zip is accepted only if it
 * has the ppt/presentation.xml entry.
 */
package com.zentaria.util.classes;

import com.zentaria.util.exceptions.FlException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipFile;

/**
 * Checks that a file can serve as a presentation template: an Open XML presentation (a zip with
 * ppt/presentation.xml) or a compound-document file of the older format.
 */
public class PresentationTemplateChecker {

    private static final PresentationTemplateChecker instance = new PresentationTemplateChecker();

    public static PresentationTemplateChecker getInstance() {
        return instance;
    }

    public void checkTemplateIsValidElseThrow(String path) {
        byte[] head = new byte[4];
        try (InputStream in = new FileInputStream(path)) {
            // A file shorter than four bytes skips both checks and reaches the throw without a
            // cause.
            if (in.read(head) == 4) {
                if (head[0] == 'P' && head[1] == 'K' && head[2] == 3 && head[3] == 4) {
                    try (ZipFile zip = new ZipFile(new File(path))) {
                        if (zip.getEntry("ppt/presentation.xml") != null) {
                            return;
                        }
                    }
                } else if ((head[0] & 0xff) == 0xd0 && (head[1] & 0xff) == 0xcf && (head[2] & 0xff) == 0x11 && (head[3] & 0xff) == 0xe0) {
                    return;
                }
            }
        } catch (IOException e) {
            // Unreadable files and broken zips end here, with the I/O error kept as the cause.
            throw new FlException("Invalid_presentation_template#" + path, e);
        }
        throw new FlException("Invalid_presentation_template#" + path);
    }
}
