/*
 * Scans the application's .jsp pages and reads markers in each page's body to register page
 * privileges and session-filter rules. scan opens SessionFilter registration with start(),
 * resolves the pages through doScanResources and passes each one to readJspUrlSecurity, then calls
 * end(). For each page, a URL and a module name come from its file path, and a JspNodeVisitor
 * fills a JspPrivilege and two skip flags. Those flags decide whether the privilege reaches
 * JspPrivilegeManager and whether the URL is exempt from the session filter.
 */
package com.caltadex.core.smart;

import com.caltadex.core.Const;
import com.caltadex.core.privilege.JspPrivilege;
import com.caltadex.core.privilege.JspPrivilegeManager;
import com.caltadex.core.session.SessionFilter;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.NodeTraversor;
import org.jsoup.select.NodeVisitor;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanDefinitionStoreException;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

public class SmartJspResource
{
    private Logger logger = Logger.getLogger(getClass());
    
    /**
     * Length of the web app path, read once in the constructor. readJspUrlSecurity cuts this many
     * characters off each page's canonical path to get its URL, so every page's canonical path
     * must start with that path.
     */
    private int webAppPathLength = 0; 
    
    public SmartJspResource()
    {
        String webAppPath = SmartHelper.getWebAppPath();
        webAppPathLength = webAppPath.length();
    }
    
    /**
     * Matches .jsp files in any sub-folder. An IOException is rethrown as an unchecked
     * BeanDefinitionStoreException, which propagates out of scan.
     */
    private  Resource[] doScanResources(ResourceLoader applicationContext) throws BeansException
    {
        ResourcePatternResolver resourcePatternResolver = new PathMatchingResourcePatternResolver(applicationContext);
                
        try
        {
            return resourcePatternResolver.getResources("/**/*.jsp");
        }
        catch (IOException ex)
        {
            throw new BeanDefinitionStoreException("I/O failure during jsp scanning", ex);
        }
    }
    
    /**
     * Collects one page's markers as jsoup visits its nodes in document order; head does all the
     * work and tail is empty. The skip flags are never reset, so each page needs its own instance.
     */
    private class JspNodeVisitor implements NodeVisitor
    {
        private boolean skipVisitor = false;
        private boolean skipFilter = false;
        
        private JspPrivilege jspPrivilege;
        
        public JspNodeVisitor(JspPrivilege jspPrivilege)
        {
            this.jspPrivilege = jspPrivilege;
        }
        
        public boolean isSkipVisitor() {
            return skipVisitor;
        }

        public boolean isSkipFilter() {
            return skipFilter;
        }



        public void head(Node node, int depth)
        {
            if( 0 == node.nodeName().compareToIgnoreCase("st:jspId") )
            {
                jspPrivilege.setId(node.attr("value"));
            }
            else if( 0 == node.nodeName().compareToIgnoreCase("st:roleCodes") )
            {
                jspPrivilege.setRoleCodes(node.attr("value"));
            }
            else if( 0 == node.nodeName().compareToIgnoreCase("st:skipUrlSecurity") )
            {
                // Only st:urlSecurity and title nodes that come after this one are ignored;
                // actions added earlier stay on the privilege, and readJspUrlSecurity then leaves
                // the page out of JspPrivilegeManager.
                skipVisitor = true;
            }
            else if( 0 == node.nodeName().compareToIgnoreCase("st:skipFilter"))
            {
                skipFilter = true;
            }
            else if( false == skipVisitor && 0 == node.nodeName().compareToIgnoreCase("st:urlSecurity") )
            {
                String url = node.attr("url");
                String description = node.attr("description");
                jspPrivilege.addAction(url, description);
                logger.debug("jspPrivilege权限 url:" + url + " description:" + description );          
            }
            else if( false == skipVisitor && 0 == node.nodeName().compareToIgnoreCase("title") && node.childNodeSize() > 0 )
            {
                String description = node.childNode(0).outerHtml();
                jspPrivilege.setDescription(description);
                logger.debug("jsp描述:" + description);
            }
        }

        public void tail(Node node, int depth)
        {
            
        }
    }
    
    private void readJspUrlSecurity(Resource resource) throws IOException
    {
        logger.debug("Jsp文件:" + resource );
        // Only a file-system resource can yield a File. Any other kind fails here with
        // IllegalArgumentException, which is not an IOException and so is not caught in scan.
        Assert.isInstanceOf(FileSystemResource.class, resource);
        FileSystemResource fsr = (FileSystemResource)resource;        
        File file = fsr.getFile();
        
        // Example: for a web app path of length 10 followed by "module\crm\list.jsp", the URL
        // becomes "module/crm/list.jsp" once separators are turned into slashes.
        String url = file.getCanonicalPath().substring(webAppPathLength);
        url = StringUtils.replace(url, File.separator, "/");
        
        String module;
        // A page with no sub-folder below module or jsp belongs to no module and falls to "global".
        if( url.startsWith("module") && url.indexOf("/", "module".length()+1) > 0 )
        {            
            // Trace for "module/crm/list.jsp": the first slash is at 6, the next one is 3
            // characters into "crm/list.jsp", so pos becomes 9 and the substring from 7 to 10
            // gives "crm". The jsp branch does the same with a 3-letter prefix.
            int pos = url.indexOf("/");
            pos += url.substring(pos+1).indexOf("/");
            module = url.substring("module".length()+1,pos+1);
        }
        else if( url.startsWith("jsp") && url.indexOf("/", "jsp".length()+1) > 0 )
        {
            int pos = url.indexOf("/");
            pos += url.substring(pos+1).indexOf("/");
            module = url.substring("jsp".length()+1,pos+1);
        }
        else
        {
            module = Const.GLOABAL_MODULE_NAME;
        }
        
        // The module tests above run before this, so they match only when the stripped path has no
        // leading separator.
        if( false == url.startsWith("/") )
        {
            url = "/" + url; 
        }
        
        logger.debug("Jsp文件 模块名:" + module + " URL:" + url);
        
        JspPrivilege jspPrivilege = new JspPrivilege(url);
                        
        Document doc = Jsoup.parse(file, "UTF-8");
        Element body = doc.body();

        JspNodeVisitor jspNodeVisitor = new JspNodeVisitor(jspPrivilege);
        NodeTraversor traversor = new NodeTraversor(jspNodeVisitor);
        // Traversal starts at body, so only nodes the parser placed under body reach the visitor.
        traversor.traverse(body);
        
        if( false == jspNodeVisitor.isSkipVisitor() )
        {
            JspPrivilegeManager.addJspPrivilege(module, jspPrivilege);
        }
        
        if( true == jspNodeVisitor.isSkipFilter() )
        {
            SessionFilter.getInstance().addNoSecurityPageUrl(url);
        }
        
        if( false == jspPrivilege.getRoleCodes().isEmpty() )
        {
            for (String role : jspPrivilege.getRoleCodes())
            {
                logger.info("页面URL:" + url + " 默认赋权给 " + role );
                SessionFilter.getInstance().addActionRoleBind(role, url);
            }
        }
    }
    
    public void scan() 
    {     
        logger.debug("开始扫描Jsp文件信息");
        // start() runs before any page is read and end() runs after the last one, so every
        // addition from readJspUrlSecurity falls between the two.
        SessionFilter.getInstance().start();
        Resource[] resources = doScanResources(SmartHelper.getApplicationContext());
        for (Resource resource : resources)
        {
            try
            {
                // A page that fails to read is logged and skipped, and the remaining pages are
                // still processed.
                readJspUrlSecurity(resource);
            }
            catch (IOException e)
            {
                logger.error("读取文件:" + resource.getFilename() + "失败." , e);
            }
        }
        SessionFilter.getInstance().end();
        logger.debug("结束扫描Jsp文件信息");
    } 

}
