package com.sb.data.client.document.storage;

import com.sb.data.client.user.UserKey;

/**
 * Identifies a folder together with the user who owns it.
 */
public interface UserFolderKey {

  UserKey getUser();

  FolderKey getFolderKey();
}
