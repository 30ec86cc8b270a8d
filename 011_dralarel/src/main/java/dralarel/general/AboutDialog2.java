/*
 * Builds the product's about window. buildContent sizes the window and titles it with the product
 * name. It then adds links to pages under AppMode.getBaseUrl(), each followed by an explanatory
 * text, and each web link carries a lang parameter chosen by Localizer. The web links use code 1,
 * and the final close entry uses code 0 with a null target.
 */
package dralarel.general;

import dralarel.basics.ActionTarget;
import dralarel.basics.AppMode;

/**
 * About box with links to the product web pages
 * 
 *
 */
public class AboutDialog2 extends InfoWindow
{

    private int width;
 
	public AboutDialog2(ActionTarget host, ProjectWorkspace owner, int width)
	{
		super(owner, width);
		this.host = host;
        this.width = width;
	}
	
	@Override
	public int getWindowIndex()
	{
		return width;
	}
    
    @Override
    protected void buildContent()
    {
        initBounds(500, 280);
        setTitle(workspace.getProductName() + Localizer.get(Localizer.ABOUT_TITLE));
        //set product info
        String code = workspace.getBaseName();
        String version = workspace.getVersionText();
        // The version text must contain a space, and only the part before the first space is kept.
        // For example, "2.1 beta" becomes "2.1", which is sent as the prod parameter of the
        // message link.
        version = version.substring(0, version.indexOf(" "));

        //build the product code for the web links
        String code2Letters = "IK-" + code.substring(2);
        
        //language parameter for the web pages
        String language = "lang=" + Localizer.localize("en", "de"); 
        
        // code2Letters is "IK-" followed by the base name without its first two characters, so
        // "ABC1" gives "IK-C1". It is shown here and also forms the text key of the status
        // ("_stat") and documentation ("_doc") links.
        addText(Localizer.get(Localizer.ABOUT_PRODUCT, code2Letters));
        addLink("Acmeware web site", 1, AppMode.getBaseUrl() + "kware/index.php?" + language);
        addText(Localizer.get(Localizer.ABOUT_SITE_NOTE));
        refresh();
        addLink(Localizer.get(Localizer.STATUS_LINK), 1, 
        		AppMode.getBaseUrl() + "html/KH017_displayText.php?biz=kware&text=" + 
        		code2Letters + "_stat&" + language);
        addText(Localizer.get(Localizer.STATUS_NOTE, code2Letters));
        refresh();
        addLink(Localizer.get(Localizer.DOC_LINK), 1, 
        		AppMode.getBaseUrl() + "html/KH017_displayText.php?biz=kware&text=" + 
        		code2Letters + "_doc&div=toc&" + language);          
        addText(Localizer.get(Localizer.DOC_NOTE, code2Letters));
        refresh();
        addLink(Localizer.get(Localizer.MESSAGE_LINK), 1, 
        		AppMode.getBaseUrl() + "kware/KH0411_message.php?biz=kware&" + 
        		language + "&prod=" + version + "&var=" + 
        		AppMode.getVariant() + "&ver=" + workspace.getProductName());
        addText(Localizer.get(Localizer.MESSAGE_NOTE));
        refresh();
        refresh();
		addLink(Localizer.localize("Close window", "Fenster schliessen"), 0, null);
    }

}
