// Stand-in for Glide's bitmap target (its obfuscated name as the app calls it): a(Object) gets
// the loaded bitmap, on the main thread.
package com.bumptech.glide.request.a;

public interface f {
    void a(Object resource);
}
