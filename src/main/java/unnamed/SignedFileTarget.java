/*
 * A FileTarget that passes its file, certificate and password unchanged to the superclass and adds
 * nothing of its own.
 */
package unnamed;

import java.io.File;

public final class SignedFileTarget extends FileTarget {

    public SignedFileTarget(File file, File certificate, String password) {
        super(file, certificate, password);
    }
}
