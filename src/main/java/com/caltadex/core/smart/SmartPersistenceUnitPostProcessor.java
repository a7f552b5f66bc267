/*
 * Adds the class names held as keys of a static map to every persistence unit Spring
 * post-processes, and sets resource-local transactions. initJpaDaos must run before Spring calls
 * postProcessPersistenceUnitInfo.
 */
package com.caltadex.core.smart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.spi.PersistenceUnitTransactionType;

import org.springframework.orm.jpa.persistenceunit.MutablePersistenceUnitInfo;
import org.springframework.orm.jpa.persistenceunit.PersistenceUnitPostProcessor;

public class SmartPersistenceUnitPostProcessor implements PersistenceUnitPostProcessor
{
    private Map<String, List<String>> puiClasses = new HashMap<String, List<String>>();
    private static Map<String, Class<?>> jpaDaos = null;
    
    public static void  initJpaDaos(Map<String, Class<?>> jpaDaos)
    {
        SmartPersistenceUnitPostProcessor.jpaDaos = jpaDaos;
    }

    @Override
    public void postProcessPersistenceUnitInfo(MutablePersistenceUnitInfo pui)
    {    
        pui.setTransactionType(PersistenceUnitTransactionType.RESOURCE_LOCAL);
        // The per-unit list is kept between calls, so processing the same unit name again appends
        // the keys once more and adds the whole list again.
        List<String> classes = puiClasses.get(pui.getPersistenceUnitName());
        if (classes == null)
        {
            classes = new ArrayList<String>();
            puiClasses.put(pui.getPersistenceUnitName(), classes);
        }
        for (Map.Entry<String,Class<?>> bean : jpaDaos.entrySet())
        {
            classes.add(bean.getKey());
        }
        pui.getManagedClassNames().addAll(classes);
    }

}
