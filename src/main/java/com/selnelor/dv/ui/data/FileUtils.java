/*
 * Translates display strings with a language table stored as XML, named from
 * CameraParmeras.VersionNo plus ".txt" under /storage/emulated/0/DCIM/ActionCam/. Each lanstr
 * element holds one string in several languages, as attributes named by language code. A lookup
 * finds the first element whose source attribute equals the given text and returns that element's
 * attribute named by the target language. getReplaceValue always matches on "en", while
 * getReplaceValue2 matches on a caller-chosen attribute. The list and changeStr helpers append a
 * Hong Kong suffix to the language key and call these. The file is parsed again on every lookup,
 * and when the file, a matching element or the target attribute is missing, the input text is
 * returned unchanged.
 */
package com.selnelor.dv.ui.data;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.selnelor.dv.live.mode.NewAppModelItem;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.data.connect.ConnectDevice;
import com.selnelor.dv.ui.model.SettingItemModel;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class FileUtils {
    private static FileUtils instance;

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static FileUtils getInstance() {
        if (instance == null) {
            instance = new FileUtils();
        }
        return instance;
    }

    private FileUtils() {

    }

    /**
     * The file name is only built and logged here. Without storage-write permission a toast is
     * shown and ConnectDevice is not started.
     */
    public void getLanguageXml(Context mContext) {


        String filenamepre = CameraParmeras.VersionNo + ".txt";
        Log.d("45643532", "getLanguageXml:  ------------------  " + filenamepre);
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(mContext, "你还没有给予文件写读权限", Toast.LENGTH_SHORT).show();
            return;
        }

        ConnectDevice.getInstance().connect(mContext);


    }


    /**
     * For example, "zh" becomes "zh_HK" when the default locale's country is HK, while any other
     * country leaves the key as given. Each item's name is replaced in place, and names with no
     * match keep their text. Every item triggers a full parse, so N items mean N parses.
     */
    public void replaceItemName(ArrayList<SettingItemModel> settingItemModels, String languageType) {

        Locale locale = Locale.getDefault();
        String country = locale.getCountry();

        if (country.equals("HK")) {
            languageType = languageType + "_" + country;
        }

        for (int i = 0; i < settingItemModels.size(); i++) {

            String newItemName = getReplaceValue(settingItemModels.get(i).getItemName(), languageType);
            System.out.println("fffffffff:" + newItemName);
            settingItemModels.get(i).setItemName(newItemName);
        }


    }


    /**
     * Same Hong Kong rule and in-place replacement as replaceItemName, applied to model names.
     */
    public void replaceModelName(ArrayList<NewAppModelItem> models, String languageType) {
        Log.d("5656321", "replaceItemName: -----------------------   " + languageType);
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();

        if (country.equals("HK")) {
            languageType = languageType + "_" + country;
        }

        for (int i = 0; i < models.size(); i++) {

            String newItemName = getReplaceValue(models.get(i).getModelName(), languageType);
            models.get(i).setModelName(newItemName);
        }


    }


    /**
     * Applies the Hong Kong suffix rule to a single English value and returns its translation, or
     * the value itself when no translation is found.
     */
    public String changeStr(String value, String name) {
        Log.d("5656321", "changeStr:  -----------------   " + name);
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        if (country.equals("HK")) {
            name = name + "_" + country;
        }

        return getReplaceValue(value, name);
    }

    /**
     * Unlike the other helpers, this one matches on the device's own language attribute. "zh"
     * always becomes "zh_HK", whatever the country, and name is the target attribute. With a "zh"
     * device and name "en", Chinese text from the zh_HK attribute is turned into its English form.
     */
    public String changeStr2(String value, String name) {

        String language = Locale.getDefault().getLanguage();
        if (language.equals("zh")) {
            language = language + "_" + "HK";
        }

        return getReplaceValue2(value, name, language);
    }


    /**
     * field names the attribute compared with value, and name names the attribute returned.
     */
    public String getReplaceValue2(String value, String name, String field) {

        Log.d("5656321", "getReplaceValue:  ---------------   传值  " + value);

        String filenamepre = CameraParmeras.VersionNo + ".txt";
        File languageFile = new File("/storage/emulated/0/DCIM/ActionCam/" + filenamepre);
        DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder documentBuilder = domFactory.newDocumentBuilder();
            // Ignore external entities
            documentBuilder.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            // A missing or unreadable file throws IOException here, which is caught below so the
            // input value is returned.
            Document document = documentBuilder.parse(languageFile);
            NodeList nodeList = document.getElementsByTagName("lanstr");
            // Elements are checked in document order, and the first one that matches and has the
            // target attribute wins.
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                NamedNodeMap map = node.getAttributes();


                for (int i1 = 0; i1 < map.getLength(); i1++) {

                    if (map.item(i1).getNodeName().equals(field) && map.item(i1).getNodeValue().equals(value)) {

                        Log.d("5656321", "getReplaceValue:  ----------2222222--------   进来了");
                        // If the matching element lacks the target attribute, the search carries
                        // on to later lanstr elements.
                        for (int i2 = 0; i2 < map.getLength(); i2++) {
                            if (map.item(i2).getNodeName().equals(name)) {
                                Log.d("5656321", "getReplaceValue:  ----------3333333--------   进来了");
                                String newvalue = map.item(i2).getNodeValue();
                                Log.d("5656321", "getReplaceValue:  ------找到了--------    " + newvalue);
                                return newvalue;
                            }


                        }

                    }

                }
            }


        } catch (ParserConfigurationException e) {
            Log.d("852412221", "getReplaceValue:  ----------ParserConfigurationException-------------       " + e);
            e.printStackTrace();
        } catch (SAXException e) {
            Log.d("852412221", "getReplaceValue:  ----------SAXException-------------       " + e);
            e.printStackTrace();
        } catch (IOException e) {
            Log.d("852412221", "getReplaceValue:  ----------IOException-------------       " + e);
            e.printStackTrace();
        }


        // Reached on any parse error or when nothing matched, so callers always get a
        // non-translated fallback rather than null.
        return value;
    }


    /**
     * Same search as getReplaceValue2 with the source attribute fixed to "en", so value must be
     * the English text.
     */
    public String getReplaceValue(String value, String name) {
        Log.d("5656321", "getReplaceValue:  ---------------   传值  " + value);
        String filenamepre = CameraParmeras.VersionNo + ".txt";
        File languageFile = new File("/storage/emulated/0/DCIM/ActionCam/" + filenamepre);
        DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder documentBuilder = domFactory.newDocumentBuilder();
            // Ignore external entities
            documentBuilder.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            Document document = documentBuilder.parse(languageFile);
            NodeList nodeList = document.getElementsByTagName("lanstr");
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                NamedNodeMap map = node.getAttributes();


                for (int i1 = 0; i1 < map.getLength(); i1++) {

                    if (map.item(i1).getNodeName().equals("en") && map.item(i1).getNodeValue().equals(value)) {//如果是英文

                        Log.d("5656321", "getReplaceValue:  ----------2222222--------   进来了");
                        for (int i2 = 0; i2 < map.getLength(); i2++) {
                            if (map.item(i2).getNodeName().equals(name)) {
                                Log.d("5656321", "getReplaceValue:  ----------3333333--------   进来了");
                                String newvalue = map.item(i2).getNodeValue();
                                Log.d("5656321", "getReplaceValue:  ------找到了--------    " + newvalue);
                                return newvalue;
                            }


                        }

                    }

                }
            }


        } catch (ParserConfigurationException e) {
            Log.d("852412221", "getReplaceValue:  ----------ParserConfigurationException-------------       " + e);
            e.printStackTrace();
        } catch (SAXException e) {
            Log.d("852412221", "getReplaceValue:  ----------SAXException-------------       " + e);
            e.printStackTrace();
        } catch (IOException e) {
            Log.d("852412221", "getReplaceValue:  ----------IOException-------------       " + e);
            e.printStackTrace();
        }


        // Returns the untouched input when the file is missing, cannot be parsed, or has no entry.
        return value;
    }

}
