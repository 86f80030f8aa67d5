/*
 * Manages the local ".264" recordings in the directory given by MaApplication.getLocalVideoPath,
 * together with the lock marks stored for them in the MaDataBase record-file table. The listing
 * methods scan that directory and sort newest first with FileComparator. The lock methods read the
 * table rows, delete rows whose file is missing from the scan, and treat the remaining rows as
 * locked files. checkRecordMemory uses these pieces to delete the oldest unlocked recordings until
 * at most MAX_RECORD_FILE_NUM remain and free space is above 10 MiB. Each database step opens its
 * own MaDataBase and creates the table if it is absent, so no call order is required.
 */
package com.util;

import android.database.Cursor;

import com.MaApplication;
import com.database.MaDataBase;
import com.tech.struct.StructFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 公用静态工具类，工具类不持有Context的引用
 */
public class RecordFileManage
{
    /**
     * Upper bound on kept recordings; it is public and not final, so other code can change it at
     * run time. With 52 recordings, reduceFileMax tries to delete 52 - 49 = 3.
     */
    public static int  MAX_RECORD_FILE_NUM = 49;
	private static RecordFileManage m_singleton;

	/**
	 * Lazily created instance; the static methods use it only as the enclosing object that the
	 * inner FileComparator class needs when they construct one.
	 */
	public static RecordFileManage getSingleton()
	{
		if (m_singleton == null)
        {
			synchronized (RecordFileManage.class)
            {
				if (m_singleton == null)
                {
					m_singleton = new RecordFileManage();
				}
			}
		}
		return m_singleton;
	}

    //按修改时间降序
    public static ArrayList<String> getRecordFilePathArray()
    {
        String recordFiledir = MaApplication.getLocalVideoPath();
        File file = new File(recordFiledir);
        // listFiles returns null when the directory is absent or cannot be read, and this method
        // then returns null; an empty directory gives an empty list.
        File[] fileArray = file.listFiles();
        if (fileArray != null)
        {
            ArrayList<File> fileList = new ArrayList<File>();
            for (int i = 0; i < fileArray.length; i++)
            {
                File fileSigle = fileArray[i];
                fileList.add(fileSigle);
            }
            // Every entry is sorted before the ".264" filter is applied, so the result is newest
            // first; reduceFileMax and reduceFileMemory depend on this order when they walk from
            // the end to reach the oldest files.
            Collections.sort(fileList, RecordFileManage.getSingleton().new FileComparator());
            ArrayList<String> mFilePathList = new ArrayList<String>();
            for (int j = 0; j < fileList.size(); j++)
            {
                File fileSigle = fileList.get(j);
                if (fileSigle.getName().toString() != null &&
                        fileSigle.getName().toString().endsWith(".264"))
                {
                    mFilePathList.add(fileSigle.getPath().toString());
                }
            }

            return mFilePathList;

        }
        return null;
    }


    //按修改时间降序
    public static ArrayList<String> getRecordFileNameArray()
    {
        String recordFiledir = MaApplication.getLocalVideoPath();
        File file = new File(recordFiledir);
        File[] fileArray = file.listFiles();
        if (fileArray != null)
        {
            ArrayList<File> fileList = new ArrayList<File>();
            for (int i = 0; i < fileArray.length; i++)
            {
                File fileSigle = fileArray[i];
                fileList.add(fileSigle);
            }
            // Performs the same scan and sort as getRecordFilePathArray, so index i here names the
            // file at index i there, provided the directory did not change between the two calls.
            Collections.sort(fileList, RecordFileManage.getSingleton().new FileComparator());
            ArrayList<String> mFileNameList = new ArrayList<String>();
            for (int j = 0; j < fileList.size(); j++)
            {
                File fileSigle = fileList.get(j);
                if (fileSigle.getName().toString() != null &&
                        fileSigle.getName().toString().endsWith(".264"))
                {
                    mFileNameList.add(fileSigle.getName().toString());
                }
            }
            return mFileNameList;
        }
        return null;
    }

    public static Set<String> getRecordFilePathSet()
    {
        String recordFiledir = MaApplication.getLocalVideoPath();
        File file = new File(recordFiledir);
        File[] fileArray = file.listFiles();
        if (fileArray != null)
        {

            // Unordered set used only for membership tests by the lock methods; it is null when
            // listing fails.
            Set<String> mFileSet = new HashSet<String>();
            for (int i = 0; i < fileArray.length; i++)
            {
                File fileSigle = fileArray[i];
                if (fileSigle.getName().toString() != null &&
                        fileSigle.getName().toString().endsWith(".264"))
                {
                    mFileSet.add(fileSigle.getPath().toString());
                }
            }
            return mFileSet;
        }
        return null;
    }
    public static ArrayList<StructFile> getStFile()
    {
        ArrayList<StructFile> mStFileList = new ArrayList<StructFile>();


        ArrayList<String> mFilePathList = getRecordFilePathArray();
        ArrayList<String> mFileNameList = getRecordFileNameArray();
        // The two lists come from separate scans; if their sizes differ, for instance because a
        // file was added in between, the whole result is an empty list, never null.
        if(mFileNameList != null && mFilePathList != null && mFileNameList.size() == mFilePathList.size()) {

            for (int i = 0; i < mFilePathList.size(); i++)
            {
                StructFile structFile = new StructFile();
                structFile.setFileName(mFileNameList.get(i));
                structFile.setFilePath(mFilePathList.get(i));
                structFile.setSeleted(false);
                // Every entry starts unselected and unlocked; getStFileLockMark sets the lock flag
                // afterwards.
                structFile.setIsLocked(false);
                mStFileList.add(structFile);
            }

        }
        return mStFileList;
    }

    public static ArrayList<StructFile> getStFileLockMark()
    {
       MaDataBase dataBaseHelper = new MaDataBase(MaApplication.getContext());
        if (!dataBaseHelper.isTableExist(MaDataBase.TABLE_RECORD_FILE))
            dataBaseHelper.createTableRecordFile();

        // If the scan fails this set is null, so every table row goes to the delete set and all
        // lock marks are cleared.
        Set<String> mFileSetDevice = getRecordFilePathSet();
        Set<String> mFileSetDb = new HashSet<String>();
        Set<String> mFileSetDeleteDb = new HashSet<String>();
        Cursor cursor = dataBaseHelper.fetchRecordFiles();
        if(cursor != null && cursor.getCount() >= 0 )
        {
            while (cursor.moveToNext())
            {
                String filePath = cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_FILE_PATH));
                if( mFileSetDevice != null && mFileSetDevice.contains(filePath))
                {
                    mFileSetDb.add(filePath);
                }
                else
                {
                    mFileSetDeleteDb.add(filePath);
                }
            }
            // Rows for files no longer on disk are removed first, so the table afterwards holds
            // only paths of recordings that still exist.
            deleteFilePathSet(mFileSetDeleteDb);
        }
        if(cursor != null)
        {
            cursor.close();
        }

        ArrayList<StructFile> mStFileList = getStFile();
        // When no row survives, the loop is skipped and every entry keeps the false lock flag set
        // by getStFile.
        if(mFileSetDb.size() > 0) {
            for (int i = 0; i < mStFileList.size(); i++) {
                StructFile sigleFile = mStFileList.get(i);
                if (mFileSetDb.contains(sigleFile.getFilePath())) {
                    sigleFile.setIsLocked(true);
                }
                else
                {
                    sigleFile.setIsLocked(false);
                }
            }
        }
        return mStFileList;
    }

    public static Set<String> getLockedFilePathSet()
    {

        // Performs the same reconciliation as getStFileLockMark and returns the locked paths that
        // still exist on disk; the result is never null and is empty when nothing is locked.
        MaDataBase dataBaseHelper = new MaDataBase(MaApplication.getContext());
        if (!dataBaseHelper.isTableExist(MaDataBase.TABLE_RECORD_FILE))
        {
            dataBaseHelper.createTableRecordFile();
        }

        Set<String> mFileSetDevice = getRecordFilePathSet();
        Set<String> mFileSetDb = new HashSet<String>();
        Set<String> mFileSetDeleteDb = new HashSet<String>();
        Cursor cursor = dataBaseHelper.fetchRecordFiles();
        if(cursor != null && cursor.getCount() >= 0 )
        {
            while (cursor.moveToNext())
            {
                String filePath = cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_FILE_PATH));
                if( mFileSetDevice != null && mFileSetDevice.contains(filePath))
                {
                    mFileSetDb.add(filePath);
                }
                else
                {
                    mFileSetDeleteDb.add(filePath);
                }
            }
            deleteFilePathSet(mFileSetDeleteDb);
        }
        if(cursor != null)
        {
            cursor.close();
        }
        return mFileSetDb;
    }

    public static void deleteFilePathSet(Set<String> mFileSetDeleteDb)
    {
        // A null or empty set returns at once without opening the database.
        if(mFileSetDeleteDb!= null && mFileSetDeleteDb.size() > 0 )
        {
            MaDataBase dataBaseHelper = new MaDataBase(MaApplication.getContext());
            if (!dataBaseHelper.isTableExist(MaDataBase.TABLE_RECORD_FILE))
                dataBaseHelper.createTableRecordFile();

            // The deletes are bracketed by largeDataWriteBegin and largeDataWriteEnd; an exception
            // stops the loop silently, and End still runs because it follows the catch.
            dataBaseHelper.largeDataWriteBegin();
            try
            {
                Iterator<String> it = mFileSetDeleteDb.iterator();
                while(it.hasNext())
                {
                    String file = it.next();
                    dataBaseHelper.deleteRecordFile(file);
                }
            }
            catch (Exception e)
            {

            }
            dataBaseHelper.largeDataWriteEnd();
        }
    }
    /**
     * isSuc true inserts each path with value 1, which locks it; false deletes its row, which
     * unlocks it. Exceptions, including a null list, are swallowed, and largeDataWriteEnd is still
     * called.
     */
    public static void markLockFile(ArrayList<String> list,boolean isSuc)
    {
        MaDataBase dataBaseHelper = new MaDataBase(MaApplication.getContext());
        if (!dataBaseHelper.isTableExist(MaDataBase.TABLE_RECORD_FILE))
            dataBaseHelper.createTableRecordFile();
        dataBaseHelper.largeDataWriteBegin();
        try
        {
            for (int i = 0; i < list.size(); i++)
            {
                if(isSuc)
                {
                    dataBaseHelper.insertRecordFileData(list.get(i), 1);
                }
                else
                {
                    dataBaseHelper.deleteRecordFile(list.get(i));
                }

            }
        }
        catch (Exception e)
        {

        }
        dataBaseHelper.largeDataWriteEnd();
    }
    public static boolean checkRecordMemory()
    {
        // Returns true only if, after trimming, free space is above 10 * 1024 * 1024 = 10485760
        // bytes.
        boolean bRet = false;
        long availableExternal = MaSystemUtil.getAvailableExternalMemorySize();
        // An external result of -1 means internal storage is measured instead; the same rule is
        // applied again after trimming.
        if( availableExternal == - 1)
        {
            availableExternal = MaSystemUtil.getAvailableInternalMemorySize();
        }
        // With enough space, only the file-count limit is enforced.
        if( availableExternal > 10 * 1024 * 1024)
        {
            ArrayList<String> arrayList = getRecordFilePathArray();
            if( arrayList != null && arrayList.size() > MAX_RECORD_FILE_NUM)
            {
                reduceFileMax(arrayList);
            }
        }
        else
        {
            ArrayList<String> arrayList = getRecordFilePathArray();
            if( arrayList == null)
            {
                arrayList = new ArrayList<String>();
            }
            if( arrayList.size() > MAX_RECORD_FILE_NUM)
            {
                reduceFileMax(arrayList);
            }
            // Chooses which storage reduceFileMemory measures while it deletes, using the same -1
            // test.
            if( MaSystemUtil.getAvailableExternalMemorySize() != - 1)
            {
                reduceFileMemory(arrayList,true);
            }
            else
            {
                reduceFileMemory(arrayList,false);
            }
        }
        // Free space is measured again because the deletions above may have changed it.
        availableExternal = MaSystemUtil.getAvailableExternalMemorySize();
        if( availableExternal == - 1)
        {
            availableExternal = MaSystemUtil.getAvailableInternalMemorySize();
        }
        if( availableExternal > 10 * 1024 * 1024)
        {
            bRet = true;
        }
        return bRet;
    }
    /**
     * Walks from the oldest entry, skips locked paths and stops once cutFiles reaches 0. Example:
     * 52 files with the oldest one locked gives cutFiles 3, so index 51 is kept and indexes 50, 49
     * and 48 are deleted. If too many files are locked, fewer than cutFiles are removed.
     */
    public static void reduceFileMax(ArrayList<String> arrayList)
    {
        Set<String> mFileSet = getLockedFilePathSet();
        int cutFiles = arrayList.size() - MAX_RECORD_FILE_NUM;
        for( int i = arrayList.size() - 1 ; i>= 0; i--)
        {
            if(cutFiles > 0)
            {
                if( !mFileSet.contains(arrayList.get(i)))
                {
                    FileUtil.deleteFile(new File(arrayList.get(i)));
                    cutFiles--;
                }
            }
            else
            {
                break;
            }
        }
    }
    /**
     * Deletes from the oldest entry, skips locked paths, and measures free space again after each
     * step, stopping as soon as it exceeds 10 MiB. If the list runs out first, space can stay
     * below the limit, and checkRecordMemory then returns false.
     */
    public static void reduceFileMemory(ArrayList<String> arrayList,boolean isExternal)
    {
        Set<String> mFileSet = getLockedFilePathSet();
        long availableExternal = 0;
        if(isExternal)
        {
            availableExternal = MaSystemUtil.getAvailableExternalMemorySize();
        }
        else
        {
            availableExternal = MaSystemUtil.getAvailableInternalMemorySize();
        }

        for( int i = arrayList.size() - 1 ; i>= 0; i--)
        {
            if( availableExternal > 10 * 1024 * 1024 )
            {
                break;
            }
            else
            {
                if( !mFileSet.contains(arrayList.get(i)))
                {
                    FileUtil.deleteFile(new File(arrayList.get(i)));
                }
            }
            if(isExternal)
            {
                availableExternal = MaSystemUtil.getAvailableExternalMemorySize();
            }
            else
            {
                availableExternal = MaSystemUtil.getAvailableInternalMemorySize();
            }
        }
    }

    public  void  getRcordFileFromDbWithDelete()
    {
    }

    /**
     * Orders files newer-first by lastModified. Equal times return 0.
     */
    public class FileComparator implements Comparator<File>
    {

        /**
         * File.lastModified returns 0 for a file that is missing or unreadable, so such entries
         * sort after every existing file.
         */
        @Override
        public int compare(File obj1, File obj2)
        {
            if (obj1.lastModified() > obj2.lastModified())
            {
                return -1;
            }
            else if (obj1.lastModified() < obj2.lastModified())
            {
                return 1;
            }
            else
            {
                return 0;
            }
        }
    }


}
