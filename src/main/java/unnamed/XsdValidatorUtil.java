/*
 * Validates an XML file against an XSD schema with the Xerces SAX parser and reports whether a
 * blocking error was found. validate builds a validating reader with DOCTYPE declarations
 * disallowed and feeds it the schema through openSchema. It then streams the XML file through the
 * reader while XsdErrorHandler records each problem. Only fatal errors, and errors whose message
 * contains cvc-attribute.3 or cvc-elt.1, set hasError; other schema errors are logged and
 * collected but do not fail validation.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.xerces.impl.Constants;
import org.apache.xerces.jaxp.SAXParserImpl;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <func>This util is used for comparing between xsd files and xml files.</func>
 */
public class XsdValidatorUtil {

    /**
     * Shared instance; it holds no state, and each validate call builds its own parser and
     * handler.
     */
    public static XsdValidatorUtil instance = new XsdValidatorUtil();

    /**
     * <func>default validation method.</func>
     * <p>
     * Validates the xml file against the xsd asset and returns true when a blocking error was found.
     */
    public boolean validate(Context context, String xsdPath, String xmlPath) {

        // Milliseconds from the nanosecond clock, used only for the cost-time log.
        long startTime = System.nanoTime() / 1000000;

        // Stays null if setup fails before the handler is created, which makes validate return
        // false.
        XsdErrorHandler errorHandler = null;
        try {

            // create parser
            SAXParserFactory factory =
                    SAXParserFactory.newInstance(
                            "org.apache.xerces.jaxp.SAXParserFactoryImpl",
                            XsdValidatorUtil.class.getClassLoader());

            // disallow DOCTYPE declarations
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

            SAXParser parser = factory.newSAXParser();
            // The Xerces class is required, because the reader and the schema properties below
            // come from SAXParserImpl.
            if (!(parser instanceof SAXParserImpl)) {
                throw new SAXException("Parser creation failed.");
            }

            // xsd validator create
            SAXParserImpl impl = (SAXParserImpl) parser;
            XMLReader reader = impl.getXMLReader();
            // Without this feature the reader parses without checking the schema, so schema errors
            // are not reported to the handler.
            reader.setFeature("http://xml.org/sax/features/validation", true);
            // disallow DOCTYPE declarations
            reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

            // validate against the xsd schema
            impl.setProperty(
                    "http://java.sun.com/xml/jaxp/properties/schemaLanguage",
                    Constants.NS_XMLSCHEMA);
            // A schema that cannot be opened throws IOException before the handler exists, so
            // validate returns false in that case.
            impl.setProperty(
                    "http://java.sun.com/xml/jaxp/properties/schemaSource",
                    openSchema(context, xsdPath));

            // set error handler
            errorHandler = new XsdErrorHandler();
            reader.setErrorHandler(errorHandler);

            // source file create
            InputSource is = new InputSource(new FileInputStream(xmlPath));

            // start validation
            reader.parse(is);
            // Reached only when parsing completes. After a fatal error the parser still throws,
            // which is logged below, and the result comes from the handler, which has already set
            // hasError.
            Logger.getInstance().info("XSDValidatorUtil", "XSD check cost time = " + (System.nanoTime() / 1000000 - startTime));
        } catch (SAXException | IOException | ParserConfigurationException e) {
            Log.w("HWRender", Logger.getInstance().buildMessage("XSDValidatorUtil", e.getMessage()));
        }

        // true only when the handler exists and recorded a blocking error; every setup failure
        // gives false.
        return errorHandler != null ? errorHandler.hasError : false;
    }

    /**
     * The schema asset. Where the module's assets can't be reached (a jar build), the same file
     * is read from the class path under assets/.
     */
    static InputStream openSchema(Context context, String xsdPath) throws IOException {
        try {
            return context.getAssets().open(xsdPath);
        } catch (IOException e) {
            // Falls back to the class path copy; if that is also absent, the original asset
            // exception is rethrown.
            InputStream in = XsdValidatorUtil.class.getClassLoader().getResourceAsStream("assets/" + xsdPath);
            if (in == null) {
                throw e;
            }
            return in;
        }
    }

    /**
     * <func>customize error handler. To collect validation issues</func>
     */
    static class XsdErrorHandler extends DefaultHandler {

        /**
         * Each entry reads as Error or FatalError, then the message, line and column.
         */
        public List<String> errors = new ArrayList<>();

        public boolean hasError = false;

        public XsdErrorHandler() {
        }

        @Override
        public void error(SAXParseException exception) {
            // Only these two validation codes make an error blocking; any other error is recorded
            // and logged, and validate can still return false.
            if (exception.getMessage().contains("cvc-attribute.3") ||
                    exception.getMessage().contains("cvc-elt.1")) {
                hasError = true;
            }
            errors.add(new StringBuilder()
                    .append("Error：").append(exception.getMessage())
                    .append("；line").append(exception.getLineNumber())
                    .append("， column").append(exception.getColumnNumber()).toString());
            Logger.getInstance().info("XSDValidatorUtil", new StringBuilder()
                    .append("Error：").append(exception.getMessage())
                    .append("；line:").append(exception.getLineNumber())
                    .append("， column:").append(exception.getColumnNumber()).toString());
        }

        @Override
        public void fatalError(SAXParseException exception) {
            // Any fatal error counts as blocking, whatever its message.
            hasError = true;
            errors.add(new StringBuilder()
                    .append("FatalError：").append(exception.getMessage())
                    .append("；line").append(exception.getLineNumber())
                    .append("， column").append(exception.getColumnNumber()).toString());
            Logger.getInstance().info("XSDValidatorUtil", new StringBuilder()
                    .append("FatalError：").append(exception.getMessage())
                    .append("；line:").append(exception.getLineNumber())
                    .append("， column:").append(exception.getColumnNumber()).toString());
        }
    }
}
