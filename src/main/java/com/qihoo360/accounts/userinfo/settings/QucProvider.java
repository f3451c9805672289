/*
 * A FileProvider subclass that adds nothing; all of its behavior is inherited.
 */
package com.qihoo360.accounts.userinfo.settings;

import androidx.core.content.FileProvider;

public class QucProvider extends FileProvider {

}
