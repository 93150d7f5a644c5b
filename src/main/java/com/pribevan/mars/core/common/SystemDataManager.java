/*
 * Persists objects as Java-serialized files under external storage and keeps each written object
 * in an in-memory map. The files sit in a folder named after the part of MarsDefine.VERSION before
 * its first dot. The constructor derives that prefix and sets the ready flag, and WriteData and
 * ReadData both return early until it is set. Both methods turn a caller's name into the same
 * Base64-derived file name, so a name written by WriteData is read back from the map in this
 * process, or from disk in a later one. Reading from disk accepts only serialized SystemData,
 * HashMap and String classes.
 */
package com.pribevan.mars.core.common;

import android.os.Environment;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.common.utils.Base64Kit;
import com.pribevan.mars.core.common.utils.UjLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.Map;

public class SystemDataManager
{
    /**
     * Created lazily by Instance; the public constructor can still make separate objects, each
     * with its own cache.
     */
    static private SystemDataManager _instance = null;
    /**
     * Static, so every instance shares the prefix set by the latest constructor; it stays empty if
     * parsing fails.
     */
    static private String _marsVersionName = "";

    private boolean _ready = false;

    /**
     * Keyed by the encoded file name, not the caller's name, and filled only by WriteData, so
     * ReadData of a name not written in this process always goes to disk.
     */
    private HashMap<String, Object> _datas = new HashMap<String, Object>();

    static public SystemDataManager Instance()
    {
        if (_instance == null)
        {
            _instance = new SystemDataManager();
        }
        return _instance;
    }

    public SystemDataManager()
    {
        String temp = MarsDefine.VERSION;
        // Example: "3.2.1" gives prefix "3"; a version with no dot leaves the manager unready and
        // asks UjLog to send the error to the server.
        int index = temp.indexOf(".");
        if (index == -1)
        {
            _ready = false;
            UjLog.LogErr("MarsDefine.VERSION parse error.", true);
        }
        else
        {
            _marsVersionName = temp.substring(0, index);
            _ready = true;
        }
    }

    public void WriteData(String fname, Object obj)
    {
        if (!_ready)
        {
            UjLog.LogErr("Project name error, not ready.");
            return;
        }
        // The prefix is joined first, so the same fname under another major version maps to
        // another file; e.g. prefix "3" and "cfg" encode "3_cfg".
        String finalfname = _marsVersionName + "_" + fname;
        finalfname = Base64Kit.Encode(finalfname.getBytes());
        // Removing these characters, including "/", which would add a directory level, and the "="
        // padding, leaves a single path segment; ReadData repeats the same steps and must stay in
        // step or written files will not be found.
        finalfname = finalfname.replace("+","");
        finalfname = finalfname.replace("-","");
        finalfname = finalfname.replace("/","");
        finalfname = finalfname.replace("_","");
        finalfname = finalfname.replace("=","");

        // Cached before the disk write, so later reads in this process return this object even if
        // serialization below fails.
        _datas.put(finalfname,obj);

        for (Map.Entry entry : _datas.entrySet())
        {
            UjLog.LogInfo("[Debug] System Data, [key] => " + entry.getKey() + ", [value] => " + entry.getValue());
        }

        // The folder is the external storage root plus the prefix; mkdir below creates only that
        // one level.
        String folderpath = Environment.getExternalStorageDirectory().toString() + File.separator + _marsVersionName;
        String filepath = folderpath + File.separator + finalfname;

        UjLog.LogInfo("UJ write data, folder path = > " + folderpath + ", file path => " + filepath);
        try
        {
            File fo = new File(folderpath);
            File fi = new File(filepath);

            if (!fo.exists())
            {
                fo.mkdir();
            }

            FileOutputStream output = new FileOutputStream(fi);
            try
            {
                ObjectOutputStream objOutput = new ObjectOutputStream(output);
                // obj must be Serializable; otherwise writeObject throws an IOException, which is
                // caught below and only printed.
                objOutput.writeObject(obj);

                // Closing the object stream flushes its buffered data; the finally still closes
                // the file stream if writeObject throws.
                objOutput.close();
            } finally
            {
                output.close();
            }

        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        }

    }

    public Object ReadData(String fname)
    {
        // Stays null on every failure path: unready, missing file, or any read or class error.
        Object o = null;
        if (!_ready)
        {
            UjLog.LogErr("Project name error, not ready.");
            return o;
        }
        String finalfname = _marsVersionName + "_" + fname;
        finalfname = Base64Kit.Encode(finalfname.getBytes());
        finalfname = finalfname.replace("+","");
        finalfname = finalfname.replace("-","");
        finalfname = finalfname.replace("/","");
        finalfname = finalfname.replace("_","");
        finalfname = finalfname.replace("=","");

        String folderpath = Environment.getExternalStorageDirectory().toString() + File.separator + _marsVersionName;
        String filepath = folderpath + File.separator + finalfname;

        UjLog.LogInfo("UJ read data, folder path = > " + folderpath + ", file path => " + filepath);
        // A cache hit skips the file and returns the same object reference WriteData was given.
        if (_datas.containsKey(finalfname))
        {
            o = _datas.get(finalfname);
        }
        else
        {
            try
            {
                File fo = new File(folderpath);
                File fi = new File(filepath);
                // A missing file is logged and returns null instead of throwing.
                if (!fi.exists())
                {
                    UjLog.LogErr("SystemData Read error. path => " + filepath);
                    return o;
                }

                FileInputStream finput = new FileInputStream(fi);
                try
                {
                    // only what WriteData stores: SystemData (a HashMap of strings) or a string
                    ObjectInputStream oinput = new ObjectInputStream(finput)
                    {
                        @Override
                        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
                        {
                            // Names are compared exactly for every class in the stream, so
                            // subclasses and any other class, including ones inside a HashMap's
                            // contents, fail with InvalidClassException, caught below as an
                            // IOException.
                            if (!desc.getName().equals(SystemData.class.getName()) && !desc.getName().equals(HashMap.class.getName())
                                    && !desc.getName().equals(String.class.getName()))
                            {
                                throw new InvalidClassException(desc.getName(), "not system data");
                            }
                            return super.resolveClass(desc);
                        }
                    };
                    // The result is returned without being cached, so each later read of this name
                    // opens the file again.
                    o = oinput.readObject();

                    oinput.close();
                } finally
                {
                    finput.close();
                }
            } catch (StreamCorruptedException e)
            {
                e.printStackTrace();
            } catch (FileNotFoundException e)
            {
                e.printStackTrace();
            } catch (IOException e)
            {
                e.printStackTrace();
            } catch (ClassNotFoundException e)
            {
                e.printStackTrace();
            }
        }
        return o;
    }
}
