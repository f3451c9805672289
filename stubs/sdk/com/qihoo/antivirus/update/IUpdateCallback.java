// Stand-in for the update SDK's callback interface (the vendor's update SDK cannot be had).
package com.qihoo.antivirus.update;

import android.os.RemoteException;

import java.util.List;

public interface IUpdateCallback {
    void OnFileDownloadingBegin(String fileName) throws RemoteException;

    void OnFileDownloadingProgress(String fileName, long process, long total) throws RemoteException;

    void OnFileDownloadingEnd(String fileName, long process, long total) throws RemoteException;

    void OnFileDownloadingRetry(String fileName, int cur, int max) throws RemoteException;

    void OnFileUpdateComplete(boolean ifError) throws RemoteException;

    void OnFileUpdate(List<UpdateFileInfo> updateFileInfoList, long size, String errorInfo) throws RemoteException;

    void OnError(String name, int error, String reason) throws RemoteException;

    void OnDataFileUpdated(String name, boolean ifError) throws RemoteException;

    void OnDataFilePatch(String name, String size, int id, int current, int total, int result) throws RemoteException;

    /**
     * Empty in this stub, unlike an AIDL-generated Stub, which extends Binder and supplies
     * asInterface and onTransact.
     */
    abstract class Stub implements IUpdateCallback {
    }
}
