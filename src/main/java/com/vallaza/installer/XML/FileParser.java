package com.vallaza.installer.XML;

import com.vallaza.installer.XMLObjects.CompErrorBlock;
import com.vallaza.installer.XMLObjects.InstXMLObject;
import com.vallaza.installer.XMLObjects.steps.Step;

import java.io.File;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Reads manifest.xml and hands every element, in document order, to XMLObjectFactory. The root
 * element and the requirements grouping element carry no object of their own and are only walked.
 * Steps nested in an onerror block are moved from the current component to that block.
 */
public class FileParser
{
    private static final String REQUIREMENTS_TAG = "requirements";

    private Manifest iobjManifest;

    public FileParser(Manifest lobjManifest)
    {
        iobjManifest = lobjManifest;
    }

    public void parse(File lobjFile) throws Exception
    {
        Document doc = new SAXBuilder().build(lobjFile);
        processChildren(doc.getRootElement(), null);
    }

    private void processChildren(Element parent, CompErrorBlock errorBlk) throws Exception
    {
        List children = parent.getChildren();
        for (int i = 0; i < children.size(); i++)
            processElement((Element) children.get(i), errorBlk);
    }

    private void processElement(Element elem, CompErrorBlock errorBlk) throws Exception
    {
        if (elem.getName().equalsIgnoreCase(REQUIREMENTS_TAG))
        {
            processChildren(elem, errorBlk);
            return;
        }
        String text = elem.getTextTrim();
        InstXMLObject obj = XMLObjectFactory.ProcessTag(elem.getName(), elem.getAttributes(),
                text.length() > 0 ? text : null);
        if (obj instanceof CompErrorBlock)
            errorBlk = (CompErrorBlock) obj;
        else if (errorBlk != null && obj instanceof Step)
        {
            // Step.addToList put it on the current component; it belongs to the error block.
            iobjManifest.getInstallComponent(Manifest.CURRENT_PKG).getSteps().remove(obj);
            errorBlk.addStep((Step) obj);
        }
        processChildren(elem, errorBlk);
    }
}
