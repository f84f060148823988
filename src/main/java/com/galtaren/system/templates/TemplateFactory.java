package com.galtaren.system.templates;

import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.util.Factory;

import java.io.File;

/**
 * Singleton class to create the following:
 *    1. Template
 *    2. Document Template
 *    3. Template Enumeration
 */
public class TemplateFactory extends Factory {

    protected static TemplateFactory current = new TemplateFactory();

    /**
     * Work for newTemplate.
     */
    protected Template _newTemplate() {
        return new TemplateC();
    }
    /**
     * Create an Template object
     */
    public static Template newTemplate() {
        return current._newTemplate();
    }

    /**
     * Work for newDocumentTemplate.
     */
    protected Template _newDocumentTemplate(String aTemplateFile) throws Exception {
        // A null name is rejected here before any path is built.
        if (aTemplateFile == null)
            throw new IllegalArgumentException("template file name is NULL");

        try {
            String documentRoot = ConfigurationFactory.getServerMBean().getDocumentRoot();
            // The name is appended to the document root with no separator, so it should begin with
            // '/' when the root lacks a trailing one.
            String templatePath = documentRoot + aTemplateFile;
            // Forward slashes become the platform separator, so names can always be written with
            // '/'.
            templatePath = templatePath.replace('/', File.separatorChar);
            Template template = newTemplate();
            template.init(templatePath);

            return template;
        } catch(Exception e) {
            // Failures from configuration lookup or file reading propagate unchanged.
            throw e;
        }
    }

    /**
     * Create an Document Template object given the template file name
     */
    public static Template newDocumentTemplate(String aTemplateName) throws Exception {
        return current._newDocumentTemplate(aTemplateName);
    }

    /**
     * Work for newTemplateEnumeration.
     */
    protected TemplateEnumeration _newTemplateEnumeration(Template aTemplate) {
        // The enumeration casts its argument to TemplateC, so only templates from this factory can
        // be enumerated.
        return (TemplateEnumeration) new TemplateEnumerationC(aTemplate);
    }

    /**
     * Create a Template Enumeration object given the Template
     */
    public static TemplateEnumeration newTemplateEnumeration(Template aTemplate) {
        return current._newTemplateEnumeration(aTemplate);
    }
    
}
