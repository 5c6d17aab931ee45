/*
 * Contract for signing the user out, given only a Context to work with.
 */
package com.letv.loginsdk;

import android.content.Context;

public interface LogoutInterface {
    void logout(Context context);
}
