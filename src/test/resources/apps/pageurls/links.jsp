links
