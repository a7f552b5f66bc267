/*
 * Finds class files and loads each one through the application context's class loader before
 * passing it on. scan builds the pattern resolver and the caching metadata reader factory that
 * both scans share, so it must run before either scan. The class name is read from metadata, so
 * the lookup goes by name rather than through the resource itself.
 */
package com.caltadex.core.smart;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URL;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanDefinitionStoreException;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.core.type.classreading.CachingMetadataReaderFactory;
import org.springframework.core.type.classreading.MetadataReader;
import org.springframework.core.type.classreading.MetadataReaderFactory;
import org.springframework.util.ClassUtils;

/**
 * Passes each top-level class found to a SmartClassRegistryProcessor. It covers smart-*.jar files
 * in WEB-INF/lib first, then classes under com.caltadex and com.sf anywhere on the
 * classpath.
 */
public class SmartResource
{
    /**
     * The classpath*: prefix makes the resolver search every class path root, jars included, not
     * just the first match.
     */
    private static final String DEFAULT_RESOURCE_PREFIX = "classpath*:";
    private static final String DEFAULT_CLASSES_PATTERN = "**/*.class";

    private Logger logger = Logger.getLogger(getClass());
    
    private ResourcePatternResolver resourcePatternResolver = null;
    private MetadataReaderFactory metadataReaderFactory = null;
    private ResourceLoader applicationContext;
 

    SmartResource(ResourceLoader applicationContext)
    {
        this.applicationContext = applicationContext;
    }

    protected String resolveBasePackage(String basePackage)
    {
        // "com.caltadex" becomes "com/caltadex".
        return  ClassUtils.convertClassNameToResourcePath(basePackage);
       
    }
    
   

    private void scanClassResources(SmartClassRegistryProcessor smartClassProcessor) throws BeansException
    {   
        logger.debug("扫描Class类型信息");

        try
        {  
            logger.debug("Now to scan com.caltadex.web apps");
            String classSearchPath =  new StringBuilder(DEFAULT_RESOURCE_PREFIX) 
                    .append(resolveBasePackage("com.caltadex"))
                    .append("/").append(DEFAULT_CLASSES_PATTERN).toString();
            Resource[] classResources = resourcePatternResolver.getResources(classSearchPath);            
            processClass(smartClassProcessor,classResources);
            
            logger.debug("Now to scan com.sf.web apps");
            classSearchPath =  new StringBuilder(DEFAULT_RESOURCE_PREFIX) 
                    .append(resolveBasePackage("com.sf"))
                    .append("/").append(DEFAULT_CLASSES_PATTERN).toString();
            classResources = resourcePatternResolver.getResources(classSearchPath);            
            processClass(smartClassProcessor,classResources);
            
            
        }
        catch (IOException ex)
        {
            // Any failure aborts the whole class scan, including the com.sf pass if the
            // com.caltadex pass fails.
            throw new BeanDefinitionStoreException("I/O failure during classpath scanning", ex);
        }
    }
    
    private void scanJarsResources(SmartClassRegistryProcessor smartClassProcessor) throws BeansException
    {       
        logger.debug("扫描Jar类型信息");
        
        File path  = new File(SmartHelper.getWebAppPath() + "/WEB-INF/lib/"); 
        File []files  = path.listFiles(new FilenameFilter()
        {
            public boolean accept(File dir, String name)
            {
                if( name.startsWith("smart-") && name.endsWith(".jar") )
                {
                    return true;
                }
                else
                {
                    return false;
                }
            }
        });               
        // No WEB-INF/lib folder: there are no jars to scan.
        if( null == files )
        {
            return;
        }
        
        for (File file : files)
        {
            logger.debug("扫描Jar:" + file.getName());   
            try
            {                
                URL jarURL = file.toURI().toURL();
                String jarSearchPath =  "jar:" + jarURL + "!/" + DEFAULT_CLASSES_PATTERN;               
                Resource[] jarResources = resourcePatternResolver.getResources(jarSearchPath);                               
                processClass(smartClassProcessor, jarResources);             
            }
            catch (IOException ex)
            {
                // One unreadable jar stops the loop, so later jars and the package scan in scan
                // are not reached.
                throw new BeanDefinitionStoreException("I/O failure during jar scanning", ex);
            }          
        }
   }
    
    private void processClass(SmartClassRegistryProcessor smartClassProcessor, Resource[] resources) 
    {
        // Loading by name means the class comes from wherever this class loader finds that name,
        // not necessarily from the scanned file.
        ClassLoader classLoader = applicationContext.getClassLoader();
        for (Resource resource : resources)
        {    
            try
            {
                MetadataReader reader = metadataReaderFactory.getMetadataReader(resource);
                Class<?> clazz = classLoader.loadClass(reader.getClassMetadata().getClassName());
                // Names with "$" after the first character are nested or anonymous classes and are
                // skipped.
                if (clazz.getName().indexOf("$") > 0)
                {
                   continue;
                }
                smartClassProcessor.process(clazz);
            }
            catch (ClassNotFoundException | IOException e)
            {
                // A class that cannot be read or loaded is logged and skipped, and the rest of the
                // array is still processed.
                logger.error("读取Resource的类信息失败:", e );
            }
        }  
    }
    
    public void scan(SmartClassRegistryProcessor smartClassProcessor)
    {    
        // Built here rather than in the constructor, so each call to scan starts with a fresh
        // resolver and a fresh metadata cache.
        this.resourcePatternResolver = new PathMatchingResourcePatternResolver(this.applicationContext);
        this.metadataReaderFactory = new CachingMetadataReaderFactory(resourcePatternResolver);
                       
        scanJarsResources(smartClassProcessor);     
        scanClassResources(smartClassProcessor);
    } 

}
