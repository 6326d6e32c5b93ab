// Stand-in for Luban (top.zibin.luban): small working replacement of the members this app calls.
package top.zibin.luban;

// Whether the image at path is to be compressed.
public interface CompressionPredicate {
    boolean apply(String path);
}
