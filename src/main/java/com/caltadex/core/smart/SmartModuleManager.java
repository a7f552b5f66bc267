/*
 * Keeps the set of module names found under the web app's module folder and turns those modules
 * into class path URLs. scanClasses first unpacks each module zip into a folder of the same name
 * and registers module names. It then collects, for each registered folder, the WEB-INF/classes
 * folder and every jar in WEB-INF/lib. The modules set and systemPath flag filled by that scan
 * later drive getModulePath. One eager instance is reached through getInstance, and the set is
 * never cleared, so names from earlier scans stay registered.
 */
package com.caltadex.core.smart;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.log4j.Logger;

public class SmartModuleManager
{
    private Logger logger = Logger.getLogger(getClass());
    private String webAppPath;
    /**
     * Module names as plain folder names. Only addModule fills this set; getModulePath and
     * isModuleValid read it.
     */
    private HashSet<String> modules = new HashSet<String>();
    /**
     * Set once a module named "system" is registered; getModulePath then falls back to that module
     * instead of returning null.
     */
    private boolean systemPath = false;
    

    private SmartModuleManager()
    {
    }
    
    private  static SmartModuleManager moduleManager = new SmartModuleManager();
    
    public static SmartModuleManager getInstance()
    {
        return moduleManager;
    }

    /**
     * Example: with modules {"crm", "system"}, "crm" gives "/module/crm/" and "hr" gives
     * "/module/system/"; without "system", "hr" gives null. The match is an exact, case-sensitive
     * comparison against the whole servlet path.
     */
    public String getModulePath(String servletPath)
    {
        for (Iterator<String> it = modules.iterator(); it.hasNext(); )
        {
            String module = it.next();
            if( 0 == module.compareTo(servletPath) )
            {
                return "/module/" + servletPath + "/"; 
            }
        }
        if( false == systemPath )
        {
            return null;
        }
        return "/module/system/";
    }
    
    private void addModule(String module)
    {
        logger.debug("找到有效的模块:" + module); 
        modules.add(module);
        if( 0 == module.compareTo("system") )
        {
            systemPath = true;
            logger.debug("找到系统模块"); 
        }                    
    }

    // 判断压缩项解压后的路径是否仍位于模块目录之内
    private boolean isInsideModulePath(String modulePath, File file) throws IOException
    {
        // The separator is appended so that a sibling folder sharing the prefix fails: for base
        // "/w/module/crm/", "/w/module/crm2/a.class" does not match. Canonical paths resolve "..",
        // so an entry such as "../x" is caught.
        String base = new File(modulePath).getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    private boolean decompressZipModule(String modulePath, File f)
    {
        File file  = null;
        ZipInputStream zin = null;
        BufferedInputStream bin = null;
        try
        {
            zin = new ZipInputStream(new FileInputStream(f));//输入源zip路径
            bin = new BufferedInputStream(zin);
            
            ZipEntry entry = null;
            while( (entry = zin.getNextEntry()) != null)
            {                   
                // mkdir creates one level only, so a nested folder depends on its parent's entry
                // coming earlier in the archive.
                if( entry.isDirectory() )
                {
                  logger.debug("压缩项是目录" + entry.getName());                          
                  file = new File(modulePath, entry.getName());                   
                  if( false == isInsideModulePath(modulePath, file) )
                  {
                      logger.error("压缩项路径无效" + entry.getName());
                      // Returning false at the first rejected entry leaves files already written
                      // in place; the caller then keeps the zip and does not register the module.
                      return false;
                  }
                  if( false == file.exists() )
                  {
                      logger.debug("创建目录" + entry.getName());
                      file.mkdir();
                  }                     
                }
                else
                {
                    logger.debug("压缩项是文件" + entry.getName());
                    file = new File(modulePath, entry.getName());
                    if( false == isInsideModulePath(modulePath, file) )
                    {
                        logger.error("压缩项路径无效" + entry.getName());
                        return false;
                    }
                    
                    FileOutputStream out = null;
                    BufferedOutputStream bout = null;
                    try
                    {    
                        out = new FileOutputStream(file);
                        bout = new BufferedOutputStream(out);
                        int b;
                        // Reads through bin, which wraps zin. ZipInputStream returns -1 at the end
                        // of the current entry, so this loop copies exactly one entry before
                        // getNextEntry moves on.
                        while ((b = bin.read()) != -1)
                        {
                            bout.write(b);
                        }
                        logger.debug("写入解压文件" + file.getName() + "成功");
                    }
                    catch (IOException e) 
                    {
                        logger.error("写入解压文件" + file.getName() + "失败:" , e);   
                        return false;
                    }
                    finally {
                        if( null != bout)
                        {
                            try
                            {
                                bout.close();
                            }
                            catch (IOException e)
                            {
                                logger.error("关闭" + f.getName() + "失败:" , e);
                            }
                        }
                        if( null != out)
                        {
                            try
                            {
                                out.close();
                            }
                            catch (IOException e)
                            {
                                logger.error("关闭" + f.getName() + "失败:" , e);
                            }
                        }
                    }
                }
            }
       }
       catch (IOException e)
       {
           logger.error("解压模块" + f.getName() + "失败:" , e);
           return false;
       }
       finally
       {
           if( null != bin )
           {
               try
               {
                   bin.close();
               }
               catch (IOException e)
               {
                   logger.error("关闭" + f.getName() + "失败:" , e);
               }
           }
           if( null != zin )
           {
               try
               {
                   zin.close();
               }
               catch (IOException e)
               {
                   logger.error("关闭" + f.getName() + "失败:" , e);
               }                  
           }
       }  
       // Reached only when every entry was written inside modulePath.
       return true;               
    }
    
    /**
     * moduleBasePath must end with a separator because folder names are appended to it directly.
     */
    private void decompressZipModules(String moduleBasePath)
    {
        File file = new File(moduleBasePath);
        File[] subfiles = file.listFiles();  
        // When the module folder is missing, nothing is unpacked or registered.
        if( null == subfiles )
        {
            return;
        }
        
        for (File f : subfiles)
        {
            if( f.isFile() && f.getName().endsWith(".zip") )
            {
                String dirName = f.getName();
                // Drops the ".zip" suffix, so "crm.zip" unpacks into moduleBasePath + "crm" +
                // separator.
                dirName = dirName.substring(0,dirName.length()-4);
                String modulePath = moduleBasePath + dirName + File.separator;
                logger.debug("解压模块:" + f.getName());
                File dir = new File(modulePath);
                if( false == dir.exists() )
                {
                    logger.debug("创建目录" + dirName);
                    dir.mkdir();
                }
                
                if( true == decompressZipModule(modulePath, f) )
                {
                    // A zip is deleted only after a full unpack. If its folder is listed after it,
                    // the folder branch below finds no zip and adds the same name again, which the
                    // set absorbs.
                    f.delete();
                    addModule(dirName);
                }
                else
                {
                    logger.error("模块" + f.getName() + "无效");
                }
            }
            else if (f.isDirectory() && false == new File(moduleBasePath + f.getName() + ".zip").exists())
            {
                // Every existing subdirectory counts as a module, except one whose zip is still
                // beside it: that zip failed to unpack, so the directory holds only part of it.
                addModule(f.getName());
            }
        }        
    }
    
    /**
     * The URL of the classes folder is added whether or not the folder exists.
     */
    private HashSet<URL> loadModuleClasses(String classesPath)
    {  
        HashSet<URL> urls = new HashSet<URL>();
        
        File classFiles = new File(classesPath);
        try
        {
            URL url = classFiles.toURI().toURL();  
            urls.add(url);          
        }
        catch (MalformedURLException e)
        {
            logger.error("文件生成URL失败:" , e);
        }
        
        return urls;
    }
    
    private HashSet<URL>  loadModuleJars(String jarPath)
    {    
        //过滤目录下所有以.jar为后缀的文件
        File libPath = new File(jarPath);
        File []jarFiles = libPath.listFiles(new FilenameFilter()
            {
                public boolean accept(File dir, String name)
                {
                    return name.endsWith(".jar");
                }
            });
        HashSet<URL> urls = new HashSet<URL>();
        // When the lib folder is missing, listFiles returns null and an empty set comes back.
        if(jarFiles == null){
            return urls;
        }
        for (File file : jarFiles)
        {    
            URL url = null;
            try
            {
                logger.debug("读取Jar:" + file);
                url = file.toURI().toURL();
                if( null != url )
                {
                    urls.add(url);
                    logger.debug("加载Jar:" + file);
                }
            }
            catch (MalformedURLException e)
            {
                logger.error("Jar生成URL失败:" , e);   
            }
        }     
        return urls;
    }
    
    private boolean isModuleValid(String module)
    {
        for (Iterator<String> iterator = modules.iterator(); iterator.hasNext();)
        {
            String m = iterator.next();
            if( 0 == m.compareTo(module) )
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Only folders whose names were registered during decompressZipModules are used, so that step
     * must run first. All others, including folders whose zip failed to unpack, are logged and
     * skipped.
     */
    private HashSet<URL> loadModulesClassAndJar(String moduleBasePath)
    {
        HashSet<URL> urls = new HashSet<URL>();
        
        File file = new File(moduleBasePath);
        File[] subfiles = file.listFiles();  
        if( null == subfiles )
        {
            return urls;
        }
        
        for (File f : subfiles)
        {
            if (f.isDirectory())
            {
                if( false == isModuleValid(f.getName()))
                {
                    logger.info("模块" + f.getName() + "无效，不能加载。");
                    continue;
                }
                
                String path = f.getAbsolutePath();
                if( false == path.endsWith(File.separator))
                {
                    path += File.separator;
                }           
                
                HashSet<URL> classesURL = loadModuleClasses(path+"WEB-INF"+File.separator+"classes"+File.separator);
                urls.addAll(classesURL);
                                     
                HashSet<URL> jarURL = loadModuleJars(path+"WEB-INF"+File.separator+"lib"+File.separator);
                urls.addAll(jarURL);
            }
        }     
        return urls;
    }
    
    
    /**
     * Example: for webAppPath "/w/" and a registered module "crm", the result holds the URL of
     * "/w/module/crm/WEB-INF/classes/" and one URL per jar in "/w/module/crm/WEB-INF/lib/". The
     * URLs come from a HashSet, so the array has no defined order.
     */
    public  URL[] scanClasses(String webAppPath)
    {
        this.webAppPath = webAppPath;
        
        String moduleBasePath = this.webAppPath + "module" + File.separator;
        
        decompressZipModules(moduleBasePath);
        
        HashSet<URL> urls = loadModulesClassAndJar(moduleBasePath);      
        return urls.toArray(new URL[urls.size()]);
    }
    

}
