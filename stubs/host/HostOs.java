// Stand-in for the device's file system calls that Robolectric lacks (part of the Android host):
// lstat and fstat that tell directories, regular files and symbolic links apart and fail with
// ENOENT on a missing path, and open, fsync and close of a directory, as the drafts store uses
// them to make renames durable. Every other call goes on to Robolectric's own. Installed by the
// host side (the start command and the tests), never by the app's code.
package host;

import android.system.ErrnoException;
import android.system.OsConstants;
import android.system.StructStat;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import libcore.io.ForwardingOs;
import libcore.io.Libcore;

public final class HostOs extends ForwardingOs {
    private final Map<FileDescriptor, Map.Entry<Path, FileChannel>> opened = new ConcurrentHashMap<>();

    private HostOs(libcore.io.Os os) {
        super(os);
    }

    /** Puts the stand-in in front of the sandbox's calls, once. */
    public static synchronized void install() {
        if (!(Libcore.os instanceof HostOs)) Libcore.os = new HostOs(Libcore.os);
    }

    private static StructStat stat(String call, Path path, LinkOption... options) throws ErrnoException {
        try {
            BasicFileAttributes attributes = Files.readAttributes(path, BasicFileAttributes.class, options);
            int type = attributes.isSymbolicLink() ? OsConstants.S_IFLNK
                    : attributes.isDirectory() ? OsConstants.S_IFDIR
                    : attributes.isRegularFile() ? OsConstants.S_IFREG : 0;
            long modified = attributes.lastModifiedTime().toMillis() / 1000;
            return new StructStat(0, 0, type | 0600, 1, 0, 0, 0, attributes.size(), modified, modified, modified, 4096,
                    (attributes.size() + 511) / 512);
        } catch (NoSuchFileException e) {
            throw new ErrnoException(call, OsConstants.ENOENT);
        } catch (IOException e) {
            throw new ErrnoException(call, OsConstants.EIO, e);
        }
    }

    @Override
    public StructStat lstat(String path) throws ErrnoException {
        return stat("lstat", Paths.get(path), LinkOption.NOFOLLOW_LINKS);
    }

    @Override
    public FileDescriptor open(String path, int flags, int mode) throws ErrnoException {
        if (flags != OsConstants.O_RDONLY) return super.open(path, flags, mode);
        Path file = Paths.get(path);
        stat("open", file);
        try {
            FileDescriptor descriptor = new FileDescriptor();
            opened.put(descriptor, Map.entry(file, FileChannel.open(file, StandardOpenOption.READ)));
            return descriptor;
        } catch (IOException e) {
            throw new ErrnoException("open", OsConstants.EIO, e);
        }
    }

    @Override
    public StructStat fstat(FileDescriptor descriptor) throws ErrnoException {
        Map.Entry<Path, FileChannel> entry = opened.get(descriptor);
        return entry == null ? super.fstat(descriptor) : stat("fstat", entry.getKey());
    }

    @Override
    public void fsync(FileDescriptor descriptor) throws ErrnoException {
        Map.Entry<Path, FileChannel> entry = opened.get(descriptor);
        if (entry == null) {
            super.fsync(descriptor);
            return;
        }
        try {
            entry.getValue().force(true);
        } catch (IOException e) {
            throw new ErrnoException("fsync", OsConstants.EIO, e);
        }
    }

    @Override
    public void close(FileDescriptor descriptor) throws ErrnoException {
        Map.Entry<Path, FileChannel> entry = opened.remove(descriptor);
        if (entry == null) {
            super.close(descriptor);
            return;
        }
        try {
            entry.getValue().close();
        } catch (IOException e) {
            throw new ErrnoException("close", OsConstants.EIO, e);
        }
    }
}
